/*
 * Defines a Kodein module that binds the welfare-center view model, created via ViewModelProvider
 * and an AppViewModelFactory given the repository class.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.WelfareCenterActRepository
import com.daltavex.allfree.ui.mine.viewmodel.WelfareCenterActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val WELFARE_CENTER_ACT_MODULE_TAG = "WELFARE_CENTER_ACT_MODULE_TAG"

val welfareCenterActViewModel = Kodein.Module(WELFARE_CENTER_ACT_MODULE_TAG) {
    // Repeated injections in one activity return the same instance, and the activity as provider
    // owner keeps it across configuration changes.
    bind<WelfareCenterActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(context, AppViewModelFactory(WelfareCenterActRepository::class.java))
                .get(WelfareCenterActViewModel::class.java)
    }
}
