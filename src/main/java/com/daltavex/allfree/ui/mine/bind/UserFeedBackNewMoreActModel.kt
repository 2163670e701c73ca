/*
 * Lets any AppCompatActivity get the extended feedback view model from Kodein. The activity's
 * lifecycle scope caches one instance, and ViewModelProvider, with the activity as owner, creates
 * or returns it.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.UserFeedBackNewMoreActRepository
import com.daltavex.allfree.ui.mine.viewmodel.UserFeedBackNewMoreActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
 * The tag string also names the module when it is imported into a Kodein container.
 */
const val USER_FEEDBACK_NEW_MORE_ACT_MODULE_TAG = "USER_FEEDBACK_NEW_MORE_ACT_MODULE_TAG"

val userFeedBackNewMoreActViewModel = Kodein.Module(USER_FEEDBACK_NEW_MORE_ACT_MODULE_TAG) {
    // The cache is tied to the activity's lifecycle, so a destroyed activity's entry is dropped.
    bind<UserFeedBackNewMoreActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // The activity is the ViewModelStoreOwner, so a recreated activity gets the stored view
        // model back instead of a fresh one.
        ViewModelProvider(this.context, AppViewModelFactory(UserFeedBackNewMoreActRepository::class.java)).get(UserFeedBackNewMoreActViewModel::class.java)
    }
}
