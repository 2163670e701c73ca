/*
 * Full-screen, swipe-back image viewer that pages through the image URLs passed in the "list"
 * extra. A "current/total" title appears only when there is more than one image, and it follows
 * the pager. The download button looks up the current image's file in the disk cache and copies it
 * into the DCIM directory. The file name is the URL's last path segment, forced to end in ".jpg".
 * A success or failure toast follows every save attempt.
 */
package com.daltavex.allfree.ui.detail

import android.os.Bundle
import android.text.TextUtils
import androidx.viewpager.widget.ViewPager
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.visible
import com.daltavex.allfree.ui.adapter.PreviewImageAdapter
import com.socks.library.KLog
import kotlinx.android.synthetic.main.activity_preview_image.*
import java.io.File

class PreviewImageActivity : SwipeBackActivity() {
    override val layoutId = R.layout.activity_preview_image
    override fun isThemeFull(): Boolean = true

    /**
     * The adapter and the page title both read this list.
     */
    var list: ArrayList<String> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        iv_close.setOnClickListener { finish() }
        iv_download.setOnClickListener { savePic() }
        val list1 = intent.getSerializableExtra("list") as ArrayList<String>
        if (list1 != null)
            for (item in list1) {
                list.add(item)
            }
        view_pager.adapter = PreviewImageAdapter(this, list)
        if (list.size > 1) {
            tv_title.visible()
            // The pager opens on the first page, so the title starts at "1/N".
            tv_title.text = "1/${list.size}"
        } else {
            tv_title.gone()
        }
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // position is zero-based, so page 0 shows "1/N".
                tv_title.text = "${position + 1}/${list.size}"
            }
        })
    }

    private fun savePic() {
        var currentItem = view_pager.currentItem
        // An index past the end gives an empty URL instead of throwing.
        val currentUrl = if (currentItem < list.size) list[currentItem] else ""
        val file = Utils.getFileFromDiskCache(currentUrl)
        if (null != file && file.exists()) {
            //保存到sd卡
            var isSuccess = false
            var filePrefix = ""
            try {
                val urlList = currentUrl.split("/")
                filePrefix = if (urlList.size > 0) urlList[urlList.size - 1] else ""
                // With "/img/abc", the last segment "abc" has no ".jpg", so it becomes "abc.jpg".
                if (!filePrefix.contains(".jpg"))
                    filePrefix = "$filePrefix.jpg"
                // With "a.jpg?w=1", the index is lastIndexOf(".jpg") + 4 = 5, so the name is cut
                // to "a.jpg".
                if (!filePrefix.endsWith(".jpg")) {
                    val imgPrefixLastIndex = filePrefix.lastIndexOf(".jpg") + 4
                    filePrefix = filePrefix.substring(0, imgPrefixLastIndex)
                }
                val sdCardDCIMDir = Utils.getDCIMPath()
                if (!TextUtils.isEmpty(sdCardDCIMDir)) {
                    val dirFile = File(sdCardDCIMDir)
                    if (!dirFile.exists()) {
                        // This inner isSuccess only records the mkdirs result for the log. The
                        // outer flag is untouched.
                        val isSuccess = dirFile.mkdirs()
                        KLog.e("mkdirs$isSuccess")
                    }
                    // The name is appended with no separator, so the DCIM path must already end in
                    // one for the file to land inside the directory.
                    val filePath = sdCardDCIMDir + filePrefix
                    isSuccess = Utils.savePicFileToSdCard(context, file, filePath)
                    KLog.e("isSuccess$isSuccess")
                } else {
                    KLog.e("dcim path empty")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // An exception or an empty DCIM path leaves isSuccess false, which shows the failure
            // toast.
            if (isSuccess) {
                toast(R.string.detail_save_success)
            } else {
                toast(R.string.detail_save_fail)
            }
        } else {
            toast(R.string.detail_save_fail)
            KLog.e("pic no exist")
        }
    }
}
