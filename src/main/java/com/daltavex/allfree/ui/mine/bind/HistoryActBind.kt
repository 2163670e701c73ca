/*
 * Binds the history screen's view model into Kodein so activities can inject it. Each
 * AppCompatActivity gets its own instance, obtained from ViewModelProvider through the app's
 * factory for the repository class.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.HistoryActRepository
import com.daltavex.allfree.ui.mine.viewmodel.HistoryActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
 * The module name passed to Kodein.Module. Keep it distinct from the other modules' tags.
 */
const val HISTORY_ACT_MODULE_TAG = "HISTORY_ACT_MODULE_TAG"

/**
 * description:历史记录页相关DI
 */
val historyActKodeinModule = Kodein.Module(HISTORY_ACT_MODULE_TAG) {
    bind<HistoryActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(this.context, AppViewModelFactory(HistoryActRepository::class.java)).get(
            HistoryActViewModel::class.java
        )
    }
}
