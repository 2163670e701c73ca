/*
 * Keeps the upload response's data in mUpImageAuthMoreBean, storing null when the response or its
 * data is null.
 */
package com.daltavex.allfree.ui.mine.viewmodel

import com.daltavex.allfree.model.UpImageAuthMoreBean
import com.daltavex.allfree.model.WanResponse

//保存上传接口返回的数据
fun MyFeedBackViewModel.uploadFeedbackImageSuccess(wan: WanResponse<UpImageAuthMoreBean?>?) {
    mUpImageAuthMoreBean.value = wan?.data
}
