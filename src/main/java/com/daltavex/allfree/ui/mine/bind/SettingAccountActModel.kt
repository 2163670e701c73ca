/*
 * Supplies the account-settings view model to Kodein, one per AppCompatActivity, built by
 * ViewModelProvider with a factory that receives the settings repository class.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.SettingAccountActRepository
import com.daltavex.allfree.ui.mine.viewmodel.SettingAccountActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val SETTING_ACCOUNT_ACT_MODEL = "SETTING_ACCOUNT_ACT_MODEL"

val settingAccountActModel = Kodein.Module(SETTING_ACCOUNT_ACT_MODEL){
    bind<SettingAccountActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem)
        .singleton {
            // ViewModelProvider returns any view model already stored for this activity, so the
            // Kodein singleton and the provider hand out the same instance.
            ViewModelProvider(context, AppViewModelFactory(SettingAccountActRepository::class.java))
                .get(SettingAccountActViewModel::class.java)
        }
}
