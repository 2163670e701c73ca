/*
 * Handles the server reply after a danmu (barrage message) is sent, and is passed around as a
 * function that takes the response. A status of 0 counts as success: it closes the dialog, stores
 * the message in the fragment's barrageMap, redraws the danmu and shows a success toast. Any other
 * reply shows the server's message, or a generic failure toast if there is none.
 */
package com.daltavex.allfree.ui.reader

import android.app.Dialog
import android.text.TextUtils

import com.daltavex.allfree.App
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.BarrageBean
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.WanMsgResponse
import com.daltavex.allfree.view.danmu.DanmuInfo

/**
 * 发送弹幕的结果回调
 */
internal class DanmuSendResultHandler(
    private val listener: ReaderActionListener,
    private val dialog: Dialog?,
    private val readBean: ReadBean,
    private val msg: String
) : (WanMsgResponse<String>?) -> Unit {
    override fun invoke(response: WanMsgResponse<String>?) {
        if (response != null && response.status != null && response.status == 0) {
            dialog?.dismiss()
            // 记录本地
            val key = "${readBean.chapter_id}_${readBean.itemPosition + 1}"
            val bean: BarrageBean? = listener.fragment.barrageMap.get(key)
            // 添加一个实体
            val info = DanmuInfo().apply {
                this.msg = this@DanmuSendResultHandler.msg
                uId = App.INSTANCE.userInfo?.uid
            }
            if (bean?.data != null) {
                bean.data!!.add(info)
            } else {
                // A new BarrageBean with a fresh list is created both when no bean exists and when
                // one exists with null data. In the second case the new bean replaces it.
                val barrageBean = BarrageBean()
                barrageBean.data = mutableListOf()
                barrageBean.data!!.add(info)
                listener.fragment.barrageMap.put(key, barrageBean)
            }
            // 添加完之后刷新弹幕
            listener.fragment.danmuRefresh()
            listener.toast("发布成功")
        } else if (!TextUtils.isEmpty(response?.msg)) {
            val toastStr = response?.msg
            listener.toast(toastStr)
        } else {
            listener.toast("发布失败")
        }
    }
}
