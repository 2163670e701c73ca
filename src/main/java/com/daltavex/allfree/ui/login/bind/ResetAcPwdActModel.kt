/*
 * Registers, under the name RESETACPWD_ACT_MODEL, how Kodein obtains ResetAcPwdActViewModel for an
 * activity: from ViewModelProvider, using an AppViewModelFactory built on the
 * ResetAcPwdActRepository class.
 */
package com.daltavex.allfree.ui.login.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.login.repository.ResetAcPwdActRepository
import com.daltavex.allfree.ui.login.viewmodel.ResetAcPwdActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val RESETACPWD_ACT_MODEL = "RESETACPWD_ACT_MODEL"

// One view model per activity lifecycle
val resetAcPwdActModel = Kodein.Module(RESETACPWD_ACT_MODEL) {
    bind<ResetAcPwdActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope)
        .singleton {
            // The factory receives only the repository class, not an instance; get returns the
            // activity's stored view model, creating it through that factory on the first request.
            ViewModelProvider(context, AppViewModelFactory(ResetAcPwdActRepository::class.java)).get(
                ResetAcPwdActViewModel::class.java)
        }
}
