/*
 * Fetches a classify list and a sort config from the repository on the IO dispatcher and publishes
 * each result through its own LiveData. getApiData also sets dataLoadView, to 1 on success and 2
 * in the failure callback. The two loads are independent and need no call order.
 */
package com.daltavex.allfree.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ClassifyNewBean
import com.daltavex.allfree.model.ClassifySelectBean
import com.daltavex.allfree.model.SortConfigBean
import com.daltavex.allfree.ui.main.repository.ClassifyNewFragRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClassifyNewFragViewModel(val repo: ClassifyNewFragRepository) : BaseViewModel() {

    val dataList = MutableLiveData<MutableList<ClassifyNewBean>>()

    val sortConfig = MutableLiveData<List<SortConfigBean>>()

    fun getApiData(select : ClassifySelectBean) {

        launch {
            // The repository call runs off the caller's thread, and its result returns to the
            // launch coroutine before any LiveData value is assigned.
            val response = withContext(Dispatchers.IO) {
                repo.getApiList( select )
            }

            response.executeResponse({

                if( response != null ) {

                    val data = response.data
                    // If either level of data is null, neither dataList nor dataLoadView changes,
                    // so the view keeps its previous state.
                    if( data != null && data.data != null ) {
                        dataList.value = data.data
                        // 1: content loaded
                        dataLoadView.value = 1
                    }

                }
            }, {
                // 2: load failed
                dataLoadView.value = 2
            })

        }
    }

    fun loadSortConfig() {

        launch {

            val respResult = withContext(Dispatchers.IO) {
                repo.getSortConfig()
            }

            respResult.executeResponse({
                // A null payload leaves sortConfig unchanged, and the empty failure callback makes
                // errors silent.
                if( respResult != null && respResult.data != null ) {

                    sortConfig.value = respResult.data

                 }

            }, { //失败

            })

        }

    }

    /**
     * Only delegates to the base class.
     */
    override fun onCleared() {
        super.onCleared()
    }

}
