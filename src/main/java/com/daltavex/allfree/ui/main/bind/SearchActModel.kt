/*
 * Provides SearchActViewModel through Kodein, once per AppCompatActivity lifecycle scope.
 * ViewModelProvider builds it with an AppViewModelFactory that is given SearchActRepository's
 * class.
 */
package com.daltavex.allfree.ui.main.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.main.repository.SearchActRepository
import com.daltavex.allfree.ui.main.viewmodel.SearchActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val  SEARCH_ACT_MODEL = "SEARCH_ACT_MODEL"
val searchActModel = Kodein.Module(SEARCH_ACT_MODEL) {

    // Here context is the scoping activity, so the view model lives in that activity's
    // ViewModelStore, and each activity in this scope gets its own instance.
    bind<SearchActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(
            context,
            AppViewModelFactory(SearchActRepository::class.java)
        ).get(
            SearchActViewModel::class.java
        )
    }
}
