/*
 * Provides RegisterSetPwdActViewModel through a Kodein module, so that resolving it inside an
 * AppCompatActivity creates or reuses the view model held by that activity.
 */
package com.daltavex.allfree.ui.login.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.login.repository.RegisterSetPwdActRepository
import com.daltavex.allfree.ui.login.viewmodel.RegisterSetPwdActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val REGISTERSETPWD_ACT_MODEL = "REGISTERSETPWD_ACT_MODEL"

// One view model per activity lifecycle
val registersetpwdActModel = Kodein.Module(REGISTERSETPWD_ACT_MODEL) {
    // The scope is keyed on the AppCompatActivity, so the singleton block runs at most once for
    // each activity instance, and separate activities get separate view models.
    bind<RegisterSetPwdActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope)
        .singleton {
            ViewModelProvider(context, AppViewModelFactory(RegisterSetPwdActRepository::class.java)).get(
                RegisterSetPwdActViewModel::class.java)
        }
}
