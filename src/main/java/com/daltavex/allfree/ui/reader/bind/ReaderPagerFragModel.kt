/*
 * Defines a Kodein module, named by READERPAGER_FRAG_MODEL, that supplies ReaderPagerFragViewModel
 * per Fragment, built through AppViewModelFactory with ReaderPagerFragRepository's class.
 */
package com.daltavex.allfree.ui.reader.bind

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.reader.repository.ReaderPagerFragRepository
import com.daltavex.allfree.ui.reader.viewmodel.ReaderPagerFragViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val READERPAGER_FRAG_MODEL = "READERPAGER_FRAG_MODEL"

val readerpagerFragModel = Kodein.Module(READERPAGER_FRAG_MODEL){

    bind<ReaderPagerFragViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        // The scoped Fragment is this.context, so the ViewModel lives in that fragment's own
        // ViewModelStore, not the activity's; each fragment gets a separate instance, and
        // injections within one fragment share it.
        ViewModelProvider(this.context, AppViewModelFactory(ReaderPagerFragRepository::class.java))[ReaderPagerFragViewModel::class.java]
    }
}
