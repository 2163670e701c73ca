/*
 * Defines a Kodein module that injects the user-info edit screen's view model, built by
 * ViewModelProvider with an AppViewModelFactory given the repository class.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.UserInfoEditActRepository
import com.daltavex.allfree.ui.mine.viewmodel.UserInfoEditActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val USER_INFO_EDIT_ACT_MODULE_TAG = "USER_INFO_EDIT_ACT_MODULE_TAG"

val userInfoEditActModule = Kodein.Module(USER_INFO_EDIT_ACT_MODULE_TAG) {
    // Each AppCompatActivity gets one instance, held in that activity's lifecycle scope; context
    // is that activity, so it also owns the view model.
    bind<UserInfoEditActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(
                context, AppViewModelFactory(UserInfoEditActRepository::class.java)
        ).get(UserInfoEditActViewModel::class.java)
    }
}
