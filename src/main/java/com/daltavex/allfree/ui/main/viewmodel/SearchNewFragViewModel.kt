/*
 * Fetches hot searches, keyword suggestions and search results from the repository and publishes
 * each into its own LiveData for observers. Each method starts a coroutine with the base class's
 * launch. Inside it, withContext runs the repository call on the IO dispatcher and then returns to
 * the launching context. The response then goes to executeResponse with a success lambda and a
 * failure lambda, so the LiveData is set off the IO thread.
 */
package com.daltavex.allfree.ui.main.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ClassifyNewBean
import com.daltavex.allfree.model.HotSearchBean
import com.daltavex.allfree.ui.main.repository.SearchNewFragRepository
import com.socks.library.KLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchNewFragViewModel (val repo: SearchNewFragRepository) : BaseViewModel() {


    /**
     * Set only when the response data is non-null, so a null result leaves the previous hot list
     * in place.
     */
    val dataList = MutableLiveData<List<HotSearchBean>>()
    val searchKeyList = MutableLiveData<List<ClassifyNewBean>>()
    val searchResultList = MutableLiveData<List<ClassifyNewBean>>()

    fun getHotData() {

        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getHotList()
            }
            executeResponse(wan, {
                if (wan?.data != null){
                    dataList.value = wan.data
                }
            }, {
            })
        }
    }

    fun getSearchKey(key : String) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                // Always asks for the first page of 10 entries.
                repo.getKeyList(key,1,10)
            }
            executeResponse(wan, {
                if (wan?.data?.data != null){
                    searchKeyList.value = wan.data.data
                }
            }, {

                // Clearing to null lets observers tell a failed lookup apart from stale
                // suggestions, so they must handle null.
                searchKeyList.value = null

            })
        }
    }

    fun getSearchResult(key : String){
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getResultList(key,1,10)
            }
            executeResponse(wan, {
                // Null inner data leaves the previous results untouched, unlike the failure
                // branch, which nulls them.
                if (wan?.data?.data != null){
                    searchResultList.value = wan.data.data
                }
            }, {

                searchResultList.value = null

            })
        }
    }



    override fun onCleared() {
        super.onCleared()
        KLog.e("onCleared")
    }

}
