/*
 * Registers with Kodein how to get the feedback view model: one instance per AppCompatActivity,
 * fetched through that activity's ViewModelProvider with a factory given the feedback repository
 * class.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.MyFeedBackRepository
import com.daltavex.allfree.ui.mine.viewmodel.MyFeedBackViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
 * Used as this Kodein module's name.
 */
const val MY_FEEDBACK_MODULE_TAG = "MY_FEEDBACK_MODULE_TAG"

val myFeedBackModule = Kodein.Module(MY_FEEDBACK_MODULE_TAG){
    bind<MyFeedBackViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem)
        .singleton {
            // Here context is the scoping activity, so the view model is held in that activity's
            // ViewModelStore.
            ViewModelProvider(context, AppViewModelFactory(MyFeedBackRepository::class.java))
                .get(MyFeedBackViewModel::class.java)
        }
}
