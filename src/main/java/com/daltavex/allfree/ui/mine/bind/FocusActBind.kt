/*
 * Provides the focus screen's view model for Kodein injection. The instance is scoped to the
 * requesting AppCompatActivity and built by ViewModelProvider with a factory given the repository
 * class.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.FocusRepository
import com.daltavex.allfree.ui.mine.viewmodel.FocusViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val FOCUS_ACT_MODULE_TAG = "FOCUS_ACT_MODULE_TAG"

/**
 * 关注页相关DI初始化
 */
val focusActModule = Kodein.Module(FOCUS_ACT_MODULE_TAG) {
    bind<FocusViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // this.context is the scoped activity, so ViewModelProvider hands back the instance held
        // in that activity's ViewModelStore, which survives configuration changes.
        ViewModelProvider(this.context, AppViewModelFactory(FocusRepository::class.java)).get(
            FocusViewModel::class.java
        )
    }
}
