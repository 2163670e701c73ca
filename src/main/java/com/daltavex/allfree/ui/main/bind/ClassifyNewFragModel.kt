/*
 * Provides ClassifyNewFragViewModel through Kodein, once per Fragment lifecycle scope.
 * ViewModelProvider obtains the instance, and AppViewModelFactory is given the repository class to
 * use.
 */
package com.daltavex.allfree.ui.main.bind

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.main.repository.ClassifyNewFragRepository
import com.daltavex.allfree.ui.main.viewmodel.ClassifyNewFragViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val CLASSIFY_NEW_FRAG_MODULE_TAG = "CLASSIFY_NEW_FRAG_MODULE_TAG"
val classifyNewFragViewModel = Kodein.Module(CLASSIFY_NEW_FRAG_MODULE_TAG) {
    // Inside this block, context is the scoping Fragment, so the view model is stored in that
    // fragment's ViewModelStore and Kodein keeps one instance per fragment.
    bind<ClassifyNewFragViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        ViewModelProvider(
            context,
            AppViewModelFactory(ClassifyNewFragRepository::class.java)
        ).get(
            ClassifyNewFragViewModel::class.java
        )
    }
}
