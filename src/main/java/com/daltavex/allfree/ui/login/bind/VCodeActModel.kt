/*
 * Registers a Kodein module that supplies VCodeActViewModel, created once per AppCompatActivity
 * lifecycle scope through ViewModelProvider with AppViewModelFactory.
 */
package com.daltavex.allfree.ui.login.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.login.repository.VCodeActRepository
import com.daltavex.allfree.ui.login.viewmodel.VCodeActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
*  绑定手机VCodeAct依赖注入
 **/
const val VCODE_ACT_MODEL = "VCODE_ACT_MODEL"

val vcodeActModel = Kodein.Module(VCODE_ACT_MODEL) {
    //绑定V层依赖注入
    bind<VCodeActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // context is the scoped activity, so that activity's ViewModelStore owns the view model.
        // The factory receives the repository class, not an instance.
        ViewModelProvider(context, AppViewModelFactory(VCodeActRepository::class.java)).get(
            VCodeActViewModel::class.java
        )
    }
}
