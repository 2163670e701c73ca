/*
 * Registers a Kodein module that supplies GuideActViewModel, one instance per AppCompatActivity
 * lifecycle scope, and exposes the module's name as a constant.
 */
package com.daltavex.allfree.ui.launch.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.launch.repository.GuideActRepository
import com.daltavex.allfree.ui.launch.viewmodel.GuideActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
 * @feature:程序引导页的ViewModel配置
 */
val guideKodeinModule= Kodein.Module("GUIDE_MODULE_TAG"){
    //注入GuideActViewModel类，按Activity生命周期作用域单例
    bind<GuideActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem).singleton {
        // Routing through ViewModelProvider with the activity returns the instance already stored
        // for that activity; the factory receives the repository class, not an instance.
        ViewModelProvider(context, AppViewModelFactory(GuideActRepository::class.java)).get(GuideActViewModel::class.java)
    }
}

/**
 * @feature:GuideActModule的module标签值
 */
const val GUIDE_MODULE_TAG:String="GUIDE_MODULE_TAG"
