/*
 * Kodein module that gives the downloading screen its view model, built the same way as the
 * download catalog module.
 */
package com.daltavex.allfree.ui.detail.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.detail.repository.DownLoadingActRepository
import com.daltavex.allfree.ui.detail.viewmodel.DownLoadingActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val DOWNLOADING_ACT_MODULE_TAG = "DOWNLOADING_ACT_MODULE_TAG"

/**
 * 正在下载界面依赖注入
 * */
val downloadingActModule = Kodein.Module(DOWNLOADING_ACT_MODULE_TAG) {

    // Scoped to the activity's lifecycle, so every injection within one activity shares one view
    // model.
    bind<DownLoadingActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // The factory receives DownLoadingActRepository's class, and the provider looks up the
        // result by the view model class.
        ViewModelProvider(
            context,
            AppViewModelFactory(DownLoadingActRepository::class.java)
        ).get(DownLoadingActViewModel::class.java)
    }
}
