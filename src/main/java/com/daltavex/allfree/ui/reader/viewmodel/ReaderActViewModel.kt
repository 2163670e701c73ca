/*
 * Loads reader-screen data through ReaderActRepository and hands the results to LiveData fields or
 * to caller callbacks. Most methods launch a coroutine, run one repository call on Dispatchers.IO,
 * and then pass the response to executeResponse with a success lambda and a failure lambda.
 * getConfig works differently: it runs in GlobalScope, stores the config, and then passes it to
 * Api.getAllPath.
 */
package com.daltavex.allfree.ui.reader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.NewGiftGetBean
import com.daltavex.allfree.model.NewGiftInfoBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.ui.reader.repository.ReaderActRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReaderActViewModel(val repo: ReaderActRepository) : BaseViewModel() {

    private val _recommendList = MutableLiveData<List<String>>()
    val recommendList = _recommendList

    private val _newUserGiftInfo = MutableLiveData<NewGiftInfoBean>()
    val newUserGiftInfo = _newUserGiftInfo

    private val _mSeeVideoScore = MutableLiveData<Int>()
    val mSeeVideoScore = _mSeeVideoScore

    private val _readTime = MutableLiveData<ReadTimeBean>()
    val readTime = _readTime

    fun getConfig() {
        // GlobalScope keeps this work running apart from the ViewModel's lifecycle.
        GlobalScope.launch {
            val response = repo.getConfig()
            response?.let {
                // The config is acted on only when status is 0 and data is present, and it is
                // saved to the database before the paths are derived from it.
                if (it.status == 0 && it.data != null) {
                    repo.saveConfigToDb(it.data)
                    Api.getAllPath(it.data)
                }
            }
        }
    }

    fun getComicRecommend() {
        launch {
            //获取推荐漫画游戏名字
            val response = withContext(Dispatchers.IO) {
                repo.getComicRecommend()
            }
            executeResponse(response, {
                _recommendList.value = response?.data
            }, {
                // On failure, observers receive an empty list instead of null.
                _recommendList.value = ArrayList()
            })
        }
    }

    fun getNewUserGift(gift_type: Int, success: (NewGiftGetBean?) -> Unit, fail:() -> Unit) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repo.getNewUserGift(gift_type)
            }
            executeResponse(response, {
                success(response?.data)
            }, {
                fail()
            })
        }
    }
    /**
     * 查询新手大礼包领取情况
     */
    fun queryNewUserGift() {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.queryNewUserGift()
            }
            executeResponse(wan, {
                _newUserGiftInfo.value = wan?.data
            }, {})
        }
    }

    /**
     * 看视频获取金币
     */
    fun postAddScore(id: String, position: String, times: String) {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.postAddScore(id, position, times)
            }
            executeResponse(wan, {
                _mSeeVideoScore.value = wan?.data
            }, {})
        }
    }

    /**
     * 获取当前应用阅读时间
     */
    fun loadReadTime() {
        launch {
            val wan = withContext(Dispatchers.IO) {
                repo.getReadTime()
            }
            executeResponse(wan, {
                // A success whose data is null leaves the current value unchanged.
                if(wan!=null&&wan.data!=null){
                    _readTime.value = wan.data
                }
            }, {
                // On failure, (-1L, -1L) is posted so that observers can tell an error apart from
                // a real reading time.
                _readTime.value = ReadTimeBean(-1L, -1L)
            })
        }
    }

    fun getFileFromDiskCacheAsync(url: String, callback: (File?) -> Unit) {
        launch {
            // The async has no dispatcher argument, so it runs on Dispatchers.Default. The await
            // suspends until the cache lookup finishes, and the callback may receive null.
            val result = GlobalScope.async {
                Utils.getFileFromDiskCache(url)
            }
            callback(result.await())
        }
    }
}
