/*
 * Declares a Kodein module that supplies the real-name verification view model, caching one
 * instance per AppCompatActivity and creating it through ViewModelProvider with a factory built
 * from the matching repository class.
 */
package com.daltavex.allfree.ui.mine.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.mine.repository.RealNameVerifiedActRepository
import com.daltavex.allfree.ui.mine.viewmodel.RealNameVerifiedActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val REALNAME_VERIFIED_ACT_MODEL = "REALNAME_VERIFIED_ACT_MODEL"

val realNameVerifiedActModel = Kodein.Module(REALNAME_VERIFIED_ACT_MODEL){
    // The multiItem lifecycle scope keys the singleton by activity, so two open activities each
    // receive their own instance.
    bind<RealNameVerifiedActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope.multiItem)
        .singleton {
            ViewModelProvider(context, AppViewModelFactory(RealNameVerifiedActRepository::class.java))
                .get(RealNameVerifiedActViewModel::class.java)
        }
}
