package com.daltavex.allfree.base

import androidx.appcompat.app.AppCompatActivity
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

/**
 * Gives every activity the application's Kodein as parentKodein. A screen with its own bindings
 * overrides kodein with Kodein.lazy { extend(parentKodein); import(module) }.
 */
abstract class InjectionActivity : AppCompatActivity(), KodeinAware {

    @get:JvmName("parentKodeinValue")
    val parentKodein: Kodein by closestKodein()

    fun getParentKodein(): Kodein = parentKodein

    override val kodein: Kodein by Kodein.lazy {
        extend(parentKodein)
    }
}
