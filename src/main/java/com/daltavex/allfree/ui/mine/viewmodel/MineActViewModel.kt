/*
 * Fetches the user's profile, invite code, account details, prize notices and read time from
 * MineActRepository, and publishes each result to its own LiveData for the UI to observe. Every
 * loader follows one path. launch starts a coroutine, the repository call runs on the IO
 * dispatcher, and the response goes to executeResponse with two blocks: the first writes the
 * response's data field and the second handles the other outcome. Only getUserInfo sets
 * dataToastMsg.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.AccountBean
import com.daltavex.allfree.model.InviteCodeBean
import com.daltavex.allfree.model.PrizeNoticeBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.ui.mine.repository.MineActRepository
import com.socks.library.KLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MineActViewModel(val repo: MineActRepository) : BaseViewModel() {
    val dataUserInfo = MutableLiveData<UserBean>()
    val dataToastMsg = MutableLiveData<String>()
    val inviteCode = MutableLiveData<InviteCodeBean>()
    val accountInfo = MutableLiveData<AccountBean>()
    /**
     * Elements may be null, because the list is taken from the response unchanged.
     */
    val noticeData = MutableLiveData<List<PrizeNoticeBean?>>()
    val readTime = MutableLiveData<ReadTimeBean>()

    fun getUserInfo(token: String) {
        launch {
            // withContext suspends until the repository call finishes on the IO dispatcher, then
            // resumes in the launch coroutine's context for the LiveData writes.
            val mine = withContext(Dispatchers.IO) {
                repo.getApiUserInfo(token)
            }
            executeResponse(mine, {
                dataUserInfo.value = mine?.data
                dataToastMsg.value = mine?.message
            }, {
                // Falls back to the toast_login_get_userinfo_err string resource when the response
                // or its message is null.
                dataToastMsg.value = mine?.message ?: App.INSTANCE.getString(R.string.toast_login_get_userinfo_err)
            })
        }
    }

    fun loadInviteCode() {
        launch {
            val mine = withContext(Dispatchers.IO) {
                repo.getApiInviteCode()
            }
            executeResponse(mine, {
                inviteCode.value = mine?.data
            }, {
            })
        }
    }

    fun loadAccountInfo() {
        launch {
            val mine = withContext(Dispatchers.IO) {
                repo.getApiAccountInfo()
            }
            executeResponse(mine, {
                accountInfo.value = mine?.data
            }, {
            })
        }
    }

    fun getApiNoticeData() {
        launch {
            val notice = withContext(Dispatchers.IO) {
                repo.getApiNoticeData()
            }
            executeResponse(notice, {
                noticeData.value = notice?.data
            }, {
            })
        }
    }

    fun loadReadTime() {
        launch {
            val mine = withContext(Dispatchers.IO) {
                repo.getReadTime()
            }
            executeResponse(mine, {
                // Skips the write on null data, so observers keep the last read time instead of
                // receiving null.
                if (mine?.data != null) {
                    readTime.value = mine?.data
                }
            }, {
            })
        }
    }

    override fun onCleared() {
        super.onCleared()
        KLog.e("onCleared")
    }
}
