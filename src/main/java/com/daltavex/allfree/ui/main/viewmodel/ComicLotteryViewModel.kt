/*
 * Wraps the lottery and share calls of ComicLotteryRepository for the UI. Each method launches a
 * coroutine, runs its repository call on Dispatchers.IO, and passes the result to executeResponse
 * with a success lambda and an error lambda. The only shared state is the injected repo, and the
 * methods can be called in any order.
 */
package com.daltavex.allfree.ui.main.viewmodel

import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.ComicLotteryInfoBean
import com.daltavex.allfree.model.GoLotteryBean
import com.daltavex.allfree.ui.main.repository.ComicLotteryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ComicLotteryViewModel (val repo: ComicLotteryRepository) : BaseViewModel() {

    fun getLotteryInfo(success: (ComicLotteryInfoBean) -> Unit, fail: () -> Unit) {

        launch {
            val result = withContext(Dispatchers.IO) {
                repo.getLotteryInfo()
            }
            executeResponse(result, {
                // On the success path, a null result or null data calls neither success nor fail,
                // so the caller gets no callback.
                result?.let {
                    it.data?.let {
                        success(it)
                    }
                }
            }, {
                // error
                fail()
            })
        }
    }

    fun goLottery(success: (GoLotteryBean) -> Unit, fail: () -> Unit) {
        launch {
            val result = withContext(Dispatchers.IO) {
                repo.goLottery()
            }
            executeResponse(result, {
                result?.let {
                    it.data?.let {
                        success(it)
                    }
                }
            }, {
                fail()
            })
        }
    }

    /**
     * Takes no callbacks, so the caller never learns whether the share was recorded.
     */
    fun postShare(comicId: String, platform: String) {
        launch {
            val result = withContext(Dispatchers.IO) {
                repo.postShare(comicId, platform)
            }
            executeResponse(result, {
                result?.let {
                    it.data
                }
            }, {
                // error
            })
        }
    }

    fun getShareAward(awardId: String, success: () -> Unit, fail: () -> Unit) {
        launch {
            val result = withContext(Dispatchers.IO) {
                repo.getShareAward(awardId)
            }
            executeResponse(result, {
                result?.let {
                    it.data?.let {
                        // Data is a Boolean flag: true calls success and false calls fail. Null
                        // data calls neither.
                        if (it) {
                            success()
                        } else {
                            fail()
                        }
                    }
                }
            }, {
                // error
                fail()
            })
        }
    }
}
