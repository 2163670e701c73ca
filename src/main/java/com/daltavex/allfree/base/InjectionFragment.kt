package com.daltavex.allfree.base

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein

/**
 * Gives every fragment the closest Kodein (its activity's, else the application's) as
 * parentKodein. A fragment with its own bindings overrides kodein and extends parentKodein.
 */
abstract class InjectionFragment : Fragment(), KodeinAware {

    @get:JvmName("parentKodeinValue")
    val parentKodein: Kodein by closestKodein()

    fun getParentKodein(): Kodein = parentKodein

    override val kodein: Kodein by Kodein.lazy {
        extend(parentKodein)
    }
}
