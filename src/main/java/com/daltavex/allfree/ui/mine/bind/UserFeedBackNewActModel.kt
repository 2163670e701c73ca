/*
 * Lets any AppCompatActivity get the feedback view model from Kodein. Each activity receives one
 * shared instance, which comes from ViewModelProvider with that activity as its owner.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.UserFeedBackNewActRepository
import com.daltavex.allfree.ui.mine.viewmodel.UserFeedBackNewActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val USER_FEEDBACK_NEW_ACT_MODULE_TAG = "USER_FEEDBACK_NEW_ACT_MODULE_TAG"

/**
 * The tag string also names the module when it is imported into a Kodein container.
 */
val userFeedBackNewActViewModel = Kodein.Module(USER_FEEDBACK_NEW_ACT_MODULE_TAG) {
    // Repeated lookups in the same activity reuse the cached instance, while a different activity
    // gets its own.
    bind<UserFeedBackNewActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // AppViewModelFactory is handed the repository's Class object rather than an instance of
        // it.
        ViewModelProvider(this.context, AppViewModelFactory(UserFeedBackNewActRepository::class.java)).get(UserFeedBackNewActViewModel::class.java)
    }
}
