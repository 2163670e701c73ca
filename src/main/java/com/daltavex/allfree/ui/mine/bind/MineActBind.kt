/*
 * Supplies the mine page's view model for Kodein injection, one instance per AppCompatActivity,
 * created by ViewModelProvider with a factory handed the repository class.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.MineActRepository
import com.daltavex.allfree.ui.mine.viewmodel.MineActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val MINE_ACT_MODULE_TAG = "MINE_ACT_MODULE_TAG"

/**
 * description:我的页
 */
val mineActViewModule = Kodein.Module(MINE_ACT_MODULE_TAG) {
    bind<MineActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // A repeat lookup in the same activity returns the Kodein singleton. After the activity is
        // recreated, the new lookup still gets the retained view model from ViewModelProvider.
        ViewModelProvider(this.context, AppViewModelFactory(MineActRepository::class.java)).get(
            MineActViewModel::class.java
        )
    }
}
