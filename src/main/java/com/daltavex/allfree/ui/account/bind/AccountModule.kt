/*
 * Declares a Kodein module that supplies an AccountViewModel for an activity, built by
 * ViewModelProvider with an AppViewModelFactory given the AccountRepository class.
 */
package com.daltavex.allfree.ui.account.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.account.repository.AccountRepository
import com.daltavex.allfree.ui.account.viewmodel.AccountViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val ACCOUNT_MODULE_TAG = "ACCOUNT_MODULE_TAG"
val accountModule = Kodein.Module(ACCOUNT_MODULE_TAG) {
    // Scoped to the AppCompatActivity's lifecycle, so one instance is shared per activity; here
    // context is that activity, which also owns the ViewModel.
    bind<AccountViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(context, AppViewModelFactory(AccountRepository::class.java)).get(AccountViewModel::class.java)
    }
}
