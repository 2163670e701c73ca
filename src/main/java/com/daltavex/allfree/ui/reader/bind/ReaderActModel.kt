/*
 * Defines a Kodein module, named by READER_ACT_MODEL, that supplies ReaderActViewModel built
 * through AppViewModelFactory with ReaderActRepository's class.
 */
package com.daltavex.allfree.ui.reader.bind

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.daltavex.allfree.ui.reader.repository.ReaderActRepository
import com.daltavex.allfree.ui.reader.viewmodel.ReaderActViewModel
import com.daltavex.allfree.utils.AppViewModelFactory
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val READER_ACT_MODEL = "READER_ACT_MODEL"
val readerActModel = Kodein.Module(READER_ACT_MODEL){

    bind<ReaderActViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // The scoped activity is this.context, so ViewModelProvider reuses the ReaderActViewModel
        // already in that activity's ViewModelStore or asks the factory for one; the scoped
        // singleton runs this once per activity.
        ViewModelProvider(this.context, AppViewModelFactory(ReaderActRepository::class.java))[ReaderActViewModel::class.java]
    }
}
