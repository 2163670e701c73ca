/*
 * Declares a Kodein module that supplies RegisterActViewModel to an activity, building it through
 * the AndroidX ViewModelProvider with a factory that is handed the RegisterActRepository class.
 */
package com.daltavex.allfree.ui.login.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.login.repository.RegisterActRepository
import com.daltavex.allfree.ui.login.viewmodel.RegisterActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val Register_Act_Model = "Register_Act_Model"

// One view model per activity lifecycle
val registerActModel = Kodein.Module(Register_Act_Model) {
    bind<RegisterActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope)
        .singleton{
            // context is the activity that owns the scope, and ViewModelProvider keeps the
            // instance in that activity's ViewModelStore, so repeated lookups return the same
            // object.
            ViewModelProvider(context, AppViewModelFactory(RegisterActRepository::class.java)).get(
                RegisterActViewModel::class.java)
        }
}
