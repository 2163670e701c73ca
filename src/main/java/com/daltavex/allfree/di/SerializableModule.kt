/*
 * Kodein module sharing one default-configured Gson, built on first retrieval; Gson is
 * thread-safe, so callers can share it.
 */
package com.daltavex.allfree.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

private const val SERIALIZABLE_MODULE_TAG = "SerializableModule"
val serializableModule = Kodein.Module(SERIALIZABLE_MODULE_TAG) {
    bind<Gson>() with singleton { GsonBuilder().create() }
}
