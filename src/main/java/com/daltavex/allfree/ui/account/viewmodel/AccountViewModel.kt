/*
 * Loads account, score history, cash-conversion options, withdrawal results, reading time and
 * new-user gift data through AccountRepository, and publishes each into its own MutableLiveData
 * for the UI to observe. Each method launches a coroutine and runs the repository call on
 * Dispatchers.IO. It then hands the response to executeResponse with two blocks: one that stores
 * the data and one for failure. The four methods that report progress set the shared dataLoadView
 * state to 0 before the request and to 1, 2 or 4 afterwards, while getReadTime and
 * queryNewUserGift leave it alone. The calls are independent and need no order.
 */
package com.daltavex.allfree.ui.account.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.App
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.AccountBean
import com.daltavex.allfree.model.AccountScore2CashBean
import com.daltavex.allfree.model.AccountScoreBean
import com.daltavex.allfree.model.AccountWithdrawBean
import com.daltavex.allfree.model.NewGiftInfoBean
import com.daltavex.allfree.model.ReadTimeBean
import com.daltavex.allfree.ui.account.repository.AccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccountViewModel(val repo: AccountRepository) : BaseViewModel() {

    val mAccountBean = MutableLiveData<AccountBean>()
    /**
     * Holds only the inner list of score records, not the wrapping AccountScoreBean.
     */
    val mAccountScoreBeans = MutableLiveData<List<AccountScoreBean.ScoreData>>()
    val mAccountScore2CashBeans = MutableLiveData<List<AccountScore2CashBean>>()
    val mAccountWithdrawBean = MutableLiveData<AccountWithdrawBean>()
    val mReadTime = MutableLiveData<ReadTimeBean>()
    val newUserGiftInfo = MutableLiveData<NewGiftInfoBean>()

    // dataLoadView states: 0 loading, 1 success, 2 failure, 4 success on the last page
    fun getUserAccountInfo() {
        launch {
            dataLoadView.value = 0
            val response = withContext(Dispatchers.IO) {
                repo.getUserAccountData()
            }
            executeResponse(response,
                {
                    // The LiveData is set even when data is null, but state 1 is reported only for
                    // non-null data, so a null payload leaves dataLoadView at 0.
                    mAccountBean.value = response?.data as AccountBean?
                    if (response?.data as AccountBean? != null) {
                        dataLoadView.value = 1
                    }
                },
                {
                    dataLoadView.value = 2
                })
        }
    }

    /**
     * pageIndex is forwarded unchanged to the repository; the page is judged to be the last only
     * by the 20-item check below.
     */
    fun getAccountScoreData(pageIndex: Int) {
        launch {
            dataLoadView.value = 0
            val response = withContext(Dispatchers.IO) {
                repo.getAccountScoreData(pageIndex)
            }
            executeResponse(response,
                {
                    mAccountScoreBeans.value = (response?.data as AccountScoreBean?)?.data
                    if (response?.data as AccountScoreBean? != null) {
                        // A page with fewer than 20 records counts as the last one. For example,
                        // 12 items gives state 4, while exactly 20 gives 1, so the UI may still
                        // ask for the next page.
                        if ((response!!.data as AccountScoreBean).data.size < 20) {
                            dataLoadView.value = 4
                        } else {
                            dataLoadView.value = 1
                        }
                    }
                },
                {
                    dataLoadView.value = 2
                })
        }
    }


    fun getAccount2CashTypeData() {
        launch {
            dataLoadView.value = 0
            val response = withContext(Dispatchers.IO) {
                repo.getAccount2CashTypeData()
            }
            executeResponse(response, {
                // The same null rule applies here: a null list is still posted, but the state
                // stays at 0.
                mAccountScore2CashBeans.value = response?.data as List<AccountScore2CashBean>?
                if (response?.data as List<AccountScore2CashBean>? != null) {
                    dataLoadView.value = 1
                }
            }, {
                dataLoadView.value = 2
            })
        }
    }

    fun postAccountWithdrawData(
        number: Double,
        score: Int,
        type: Int,
        destAccount: String,
        destName: String
    ) {
        launch {
            dataLoadView.value = 0
            val response = withContext(Dispatchers.IO) {
                // The five arguments reach the repository unchanged and in the same order.
                repo.postAccountWithdrawData(number, score, type, destAccount, destName)
            }
            executeResponse(response, {
                mAccountWithdrawBean.value = response?.data as AccountWithdrawBean?
                if (response?.data as AccountWithdrawBean? != null) {
                    dataLoadView.value = 1
                }
            }, {
                // Status 434 shows the server's own message, while 426 and 424 show fixed texts.
                // Any other status shows no toast, but every path through this block ends in state
                // 2.
                if (response?.status == 434) {
                    App.INSTANCE.toast(response.message)
                } else if (response?.status == 426) {
                    App.INSTANCE.toast("抱歉，APP当日提现交易量已达上限请明日再次尝试提现")
                } else if (response?.status == 424) {
                    App.INSTANCE.toast("抱歉，您今日的提现交易量已达上限请明日再次尝试提现")
                }
                dataLoadView.value = 2
            })
        }
    }

    fun getReadTime() {
        launch {
            val response = withContext(Dispatchers.IO) {
                repo.getReadTime()
            }
            executeResponse(response, {
                // Null data leaves mReadTime unchanged instead of posting null.
                if (response?.data as ReadTimeBean? != null) {
                    mReadTime.value = response!!.data as ReadTimeBean?
                }
            }, {
                // On failure a fresh ReadTimeBean with today set to -1011 is posted, so observers
                // are still notified.
                val readTimeBean = ReadTimeBean()
                readTimeBean.today = -1011L
                mReadTime.value = readTimeBean
            })
        }
    }

    fun queryNewUserGift() {
        launch {
            val response = withContext(Dispatchers.IO) {
                repo.queryNewUserGift()
            }
            // The second block is empty, so when it runs newUserGiftInfo keeps its previous value
            // and nothing is shown.
            executeResponse(response, {
                newUserGiftInfo.value = response?.data as NewGiftInfoBean?
            }, {
            })
        }
    }
}
