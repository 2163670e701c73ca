/*
 * Registers a Kodein module that supplies the comic download screen's view model. It creates one
 * instance for each AppCompatActivity through ViewModelProvider, using a factory that is given the
 * repository class.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.ComicDownloadActRepository
import com.daltavex.allfree.ui.mine.viewmodel.ComicDownloadActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val COMIC_DOWNLOAD_ACT_MODULE_TAG = "COMIC_DOWNLOAD_ACT_MODULE_TAG"

/**
 * description:漫画缓存页相关DI初始化
 */
val comicDownloadActModule = Kodein.Module(COMIC_DOWNLOAD_ACT_MODULE_TAG) {
    // Scoping to AndroidLifecycleScope keys the singleton to the requesting activity, so the
    // cached entry ends with that activity's lifecycle.
    bind<ComicDownloadActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(this.context, AppViewModelFactory(ComicDownloadActRepository::class.java)).get(
            ComicDownloadActViewModel::class.java
        )
    }
}
