package com.daltavex.allfree.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Base of the screens' view models.
 */
abstract class BaseViewModel : ViewModel() {

    /**
     * Load state of the screen's content: 0 loading, 1 loaded, 2 failed, 3 empty, 4 no more pages.
     */
    @get:JvmName("dataLoadViewLiveData")
    val dataLoadView = MutableLiveData<Int>()

    fun getDataLoadView(): MutableLiveData<Int> = dataLoadView

    /**
     * Runs the block on the main thread in viewModelScope, so it is cancelled with the view model
     * and may set LiveData values directly. An exception thrown by the block is printed instead of
     * crashing the app.
     */
    fun launch(request: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch(Dispatchers.Main) {
            try {
                request()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
