/*
 * Supplies the settings screen's view model to any AppCompatActivity that asks Kodein for it,
 * building it through ViewModelProvider with that activity as owner so the activity's
 * ViewModelStore keeps it.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.SettingActRepository
import com.daltavex.allfree.ui.mine.viewmodel.SettingActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val SETTING_ACT_MODEL = "SETTING_ACT_MODEL"

val settingActModel = Kodein.Module(SETTING_ACT_MODEL){

    // Scoped singleton: each activity gets one cached instance until its lifecycle ends, and
    // this.context is that activity.
    bind<SettingActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // The factory receives only the repository's Class object, not a repository instance.
        ViewModelProvider(this.context, AppViewModelFactory(SettingActRepository::class.java)).get(SettingActViewModel::class.java)
    }

}
