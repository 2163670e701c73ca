/*
 * Registers a Kodein module that gives each Fragment lifecycle scope one SearchNewFragViewModel,
 * obtained from ViewModelProvider with an AppViewModelFactory built from the
 * SearchNewFragRepository class.
 */
package com.daltavex.allfree.ui.main.bind

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.main.repository.SearchNewFragRepository
import com.daltavex.allfree.ui.main.viewmodel.SearchNewFragViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val SEARCH_NEW_FRAG_MODULE_TAG = "SEARCH_NEW_FRAG_MODULE_TAG"

val searchNewFragViewModel = Kodein.Module(SEARCH_NEW_FRAG_MODULE_TAG) {
    // Because the binding is scoped to the Fragment's Android lifecycle, the singleton lasts as
    // long as that fragment. The scope context is the Fragment, which ViewModelProvider then uses
    // as the owner.
    bind<SearchNewFragViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        ViewModelProvider(
            context,
            AppViewModelFactory(SearchNewFragRepository::class.java)
        ).get(SearchNewFragViewModel::class.java)
    }
}
