/*
 * Registers a Kodein module that supplies a LoginActViewModel scoped to the requesting
 * AppCompatActivity, created through ViewModelProvider with an AppViewModelFactory over
 * LoginActRepository.
 */
package com.daltavex.allfree.ui.login.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.login.repository.LoginActRepository
import com.daltavex.allfree.ui.login.viewmodel.LoginActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
 * 登录页 ViewModel
 */
const val LoginAct_MODULE_TAG: String = "LoginAct_MODULE_TAG"

val loginActKodeinModule: Kodein.Module = Kodein.Module(LoginAct_MODULE_TAG) {
    // Each AppCompatActivity gets its own single instance, which repeated lookups within it reuse.
    bind<LoginActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {


        // The factory is given the repository class, which it presumably uses to build the
        // ViewModel's repository.
        ViewModelProvider( context, AppViewModelFactory(LoginActRepository::class.java)).get(LoginActViewModel::class.java)
    }
}
