/*
 * Fetches feedback data on the IO dispatcher into mUserFeedBackList; dataLoadView starts at 0,
 * becomes 1 when data arrives, or 2 from the failure callback.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import com.daltavex.allfree.ext.executeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MyFeedBackViewModel.myFeedBackLoad() {
    dataLoadView.value = 0
    val wan = withContext(Dispatchers.IO) {
        repo.getMyFeedBackData()
    }
    executeResponse(
        wan, {
            mUserFeedBackList.value = wan?.data
            // Null data leaves dataLoadView at 0.
            if (wan != null && wan.data != null) {
                dataLoadView.value = 1
            }
        }, {
            dataLoadView.value = 2
        })
}
