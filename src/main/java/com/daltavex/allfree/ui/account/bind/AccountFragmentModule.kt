/*
 * Declares a Kodein module that supplies an AccountFragmentViewModel, obtained from
 * ViewModelProvider with the fragment as owner and an AppViewModelFactory handed the
 * AccountFragmentRepository class.
 */
package com.daltavex.allfree.ui.account.bind

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.account.repository.AccountFragmentRepository
import com.daltavex.allfree.ui.account.viewmodel.AccountFragmentViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val ACCOUNT_FRAGMENT_MODULE_TAG = "ACCOUNT_FRAGMENT_MODULE_TAG"
val accountFragmentModule = Kodein.Module(ACCOUNT_FRAGMENT_MODULE_TAG) {
    // The scoped singleton keeps one instance per fragment lifecycle, and inside the block context
    // is that Fragment, so repeated injections in one fragment reuse the same ViewModel.
    bind<AccountFragmentViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        ViewModelProvider(context, AppViewModelFactory(AccountFragmentRepository::class.java)).get(AccountFragmentViewModel::class.java)
    }
}
