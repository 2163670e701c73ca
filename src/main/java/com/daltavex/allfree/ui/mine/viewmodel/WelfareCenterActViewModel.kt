/*
 * Loads welfare-center data and exposes it through observable holders for a screen to watch. Each
 * public method launches a coroutine, runs the matching repository call on Dispatchers.IO, then
 * hands the result to executeResponse. Inside its first lambda, non-null data is written to one
 * MutableLiveData field. The methods share no state besides these fields, so they can run in any
 * order, and each call replaces only the field it owns. The second lambda is empty in every
 * method, so nothing in this class reacts to that branch.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData

import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.MySignWeekBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.model.SignInfoBean
import com.daltavex.allfree.model.TaskOnlineBean
import com.daltavex.allfree.ui.mine.repository.WelfareCenterActRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WelfareCenterActViewModel(val repo: WelfareCenterActRepository) : BaseViewModel() {

    /**
     * Written only by postGoSign; each of the other four fields is likewise written by exactly one
     * method.
     */
    val signWeekBean = MutableLiveData<MySignWeekBean>()
    val signInfo = MutableLiveData<SignInfoBean>()
    val readTime = MutableLiveData<ReadTimeBean>()
    val adAddScore = MutableLiveData<Int>()
    val taskOnlineBean = MutableLiveData<TaskOnlineBean>()

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * 每日签到
     */
    fun postGoSign() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repo.postGoSign()
            }
            // A null result or null data leaves the previous value in place, so observers see no
            // new emission.
            executeResponse(result, {
                if (result != null && result.data != null)
                    signWeekBean.value = result.data
            }, {})
        }
    }

    /**
     * 看广告获取积分
     */
    fun postSignAddScore(id: String, position: String, times: String) {
        launch {
            val result = withContext(Dispatchers.IO) {
                // The id, position and times arguments are passed to the repository unchanged.
                repo.postSignAddScore(id, position, times)
            }
            executeResponse(result, {
                if (result != null && result.data != null)
                    // The Int from the response becomes the observed value, replacing whatever an
                    // earlier call stored.
                    adAddScore.value = result.data
            }, {})
        }
    }

    /**
     * 获取签到信息
     */
    fun loadSignInfo() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repo.getSignInfo()
            }
            executeResponse(result, {
                if (result != null && result.data != null) {
                    signInfo.value = result.data
                }
            }, {})
        }
    }

    /**
     * 获取阅读时长
     */
    fun loadReadTime() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repo.getReadTime()
            }
            executeResponse(result, {
                if (result != null && result.data != null) {
                    readTime.value = result.data
                }
            }, {})
        }
    }

    /**
     * 在线任务
     */
    fun getOnlineTask() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repo.getOnlineTask()
            }
            executeResponse(result, {
                if (result != null && result.data != null)
                    taskOnlineBean.value = result.data
            }, {})
        }

    }

}
