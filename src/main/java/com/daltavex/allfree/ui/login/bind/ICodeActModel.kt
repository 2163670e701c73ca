/*
 * Registers a Kodein module that supplies an ICodeActViewModel scoped to the requesting
 * AppCompatActivity. The instance comes from ViewModelProvider with an AppViewModelFactory built
 * over ICodeActRepository.
 */
package com.daltavex.allfree.ui.login.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.login.repository.ICodeActRepository
import com.daltavex.allfree.ui.login.viewmodel.ICodeActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val ICODE_ACT_MODEL: String = "ICODE_ACT_MODEL"

val iCodeActModel: Kodein.Module = Kodein.Module(ICODE_ACT_MODEL) {
    // multiItem scope plus singleton gives one instance per activity, reused within it.
    bind<ICodeActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {

        // The activity is the provider's owner, so the ViewModel follows that activity's ViewModel
        // store.
        ViewModelProvider( context, AppViewModelFactory(ICodeActRepository::class.java)).get(ICodeActViewModel::class.java)
    }
}
