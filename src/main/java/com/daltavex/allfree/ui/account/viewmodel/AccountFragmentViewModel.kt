/*
 * Loads paged score, cash and limit lists from the repository and publishes each page in its own
 * LiveData. Each loader follows the same flow: it sets the shared dataLoadView to 0, runs the
 * repository call on Dispatchers.IO, and hands the response to executeResponse. The first callback
 * stores the page and sets dataLoadView to 4 or 1 by page size. The second callback sets it to 2.
 */
package com.daltavex.allfree.ui.account.viewmodel

import androidx.lifecycle.MutableLiveData
import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.AccountCashBean
import com.daltavex.allfree.model.AccountLimitBean
import com.daltavex.allfree.model.AccountScoreBean
import com.daltavex.allfree.ui.account.repository.AccountFragmentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * All three loaders write the same dataLoadView, so overlapping loads overwrite each other's
 * status.
 */
class AccountFragmentViewModel(val repo: AccountFragmentRepository) : BaseViewModel() {

    /**
     * Holds only the latest page; each load replaces the value instead of appending to it.
     */
    private val mAccountScoreBeans: MutableLiveData<List<AccountScoreBean.ScoreData>> =
        MutableLiveData()
    private val mAccountCashBeans: MutableLiveData<List<AccountCashBean.CashData>> =
        MutableLiveData()
    private val mAccountLimitBeans: MutableLiveData<List<AccountLimitBean.LimitData>> =
        MutableLiveData()

    /**
     * The LiveData is returned as mutable, so observers can also set values on it.
     */
    fun getMAccountScoreBeans(): MutableLiveData<List<AccountScoreBean.ScoreData>> {
        return mAccountScoreBeans
    }

    fun getMAccountCashBeans(): MutableLiveData<List<AccountCashBean.CashData>> {
        return mAccountCashBeans
    }

    fun getMAccountLimitBeans(): MutableLiveData<List<AccountLimitBean.LimitData>> {
        return mAccountLimitBeans
    }

    /**
     * Example: a page of 12 items sets dataLoadView to 4, and a page of 20 sets it to 1.
     */
    fun getAccountScoreData(pageIndex: Int) {
        launch({
            dataLoadView.value = 0
            val response = withContext(Dispatchers.IO) {
                repo.getAccountScoreData(pageIndex)
            }
            response.executeResponse({
                // If data is null, null is stored, the let block is skipped and dataLoadView stays
                // 0.
                mAccountScoreBeans.value = response?.data?.data
                // A page shorter than 20 items means there is nothing more to load
                response?.data?.let {
                    if (it.data.size < 20) {
                        dataLoadView.value = 4
                    } else {
                        dataLoadView.value = 1
                    }
                }
            }, {
                // The list is left unchanged here; only the status moves to 2.
                dataLoadView.value = 2
            })
        })
    }

    /**
     * Same flow as getAccountScoreData, for cash entries.
     */
    fun getAccountCashData(pageIndex: Int) {
        launch({
            dataLoadView.value = 0
            val response = withContext(Dispatchers.IO) {
                repo.getAccountCashData(pageIndex)
            }
            response.executeResponse({
                mAccountCashBeans.value = response?.data?.data
                response?.data?.let {
                    if (it.data.size < 20) {
                        dataLoadView.value = 4
                    } else {
                        dataLoadView.value = 1
                    }
                }
            }, {
                dataLoadView.value = 2
            })
        })
    }

    /**
     * Same flow again, for limit entries.
     */
    fun getAccountLimitData(pageIndex: Int) {
        launch({
            dataLoadView.value = 0
            val response = withContext(Dispatchers.IO) {
                repo.getAccountLimitData(pageIndex)
            }
            response.executeResponse({
                mAccountLimitBeans.value = response?.data?.data
                response?.data?.let {
                    if (it.data.size < 20) {
                        dataLoadView.value = 4
                    } else {
                        dataLoadView.value = 1
                    }
                }
            }, {
                dataLoadView.value = 2
            })
        })
    }
}
