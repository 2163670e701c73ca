/*
 * Kodein module that gives the download catalog screen its view model, built by ViewModelProvider
 * for the activity in scope.
 */
package com.daltavex.allfree.ui.detail.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.detail.repository.DetailDownLoadActRepository
import com.daltavex.allfree.ui.detail.viewmodel.DetailDownLoadCatalogActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val DETAIL_DOWNLOAD_CATALOG_ACT_MODULE_TAG = "DETAIL_DOWNLOAD_CATALOG_ACT_MODULE_TAG"

/**
 * 下载目录界面依赖注入
 * */
val detailDownloadCatalogActModule = Kodein.Module(DETAIL_DOWNLOAD_CATALOG_ACT_MODULE_TAG) {

    // Singleton within the AndroidLifecycleScope of an AppCompatActivity, so each activity gets
    // its own single instance.
    bind<DetailDownLoadCatalogActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // context is the scoped activity, so the view model belongs to that activity's store; the
        // factory is given the repository class.
        ViewModelProvider(
            context,
            AppViewModelFactory(DetailDownLoadActRepository::class.java)
        ).get(DetailDownLoadCatalogActViewModel::class.java)
    }

}
