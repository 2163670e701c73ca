/*
 * Builds ViewModels by reflection for a ViewModelProvider: create calls the requested model's
 * public constructor that takes exactly one parameter of type cls. It passes that constructor a
 * fresh cls instance made through the no-argument constructor of cls.
 */
package com.daltavex.allfree.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class AppViewModelFactory<R>(private val cls: Class<R>) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // Each call makes a new cls instance, so no two ViewModels from this factory share
            // one; a model without a matching public one-argument constructor fails with
            // NoSuchMethodException.
            return modelClass.getConstructor(cls).newInstance(cls.newInstance())
        } catch (e: NoSuchMethodException) {
            // Each of the four reflective failures is rethrown unchecked with the model class in
            // the message and the original exception as cause.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
