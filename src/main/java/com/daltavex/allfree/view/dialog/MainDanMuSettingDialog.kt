/*
 * Shows a bottom-anchored panel with two danmu controls: an alpha SeekBar and a level-based speed
 * CustomSeekBar. Each control starts from the value stored through DanmuBackView. Every change is
 * written back there and also passed to the ReaderPagerFragment, so the reader updates at once.
 * The speed label text comes from getSpeedByLevel.
 */
package com.daltavex.allfree.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView

import com.canyinghao.candialog.BaseAppCompatDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.ui.reader.ReaderPagerFragment
import com.daltavex.allfree.view.danmu.DanmuBackView
import com.daltavex.allfree.view.other.CustomSeekBar

class MainDanMuSettingDialog(context: Context, val fragment: ReaderPagerFragment) :
        BaseAppCompatDialog(context) {

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_main_danmu_setting, null)
        setContentView(dialogView)
        //获取当前Activity所在的窗体
        val dialogWindow = window
        if (null != dialogWindow) {
            //设置Dialog从窗体底部弹出
            dialogWindow.setGravity(Gravity.BOTTOM)
            val windowManagerLayoutParams = dialogWindow.decorView
            windowManagerLayoutParams.setPadding(0, 0, 0, 0) //消除边距
            dialogWindow.setBackgroundDrawableResource(R.color.colorTransparent)
            val lp = dialogWindow.attributes    //获得窗体的属性
            // Full width with wrap-content height, together with bottom gravity, makes the dialog
            // span the bottom edge of the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT //设置窗口宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT  //设置窗口高度
            lp.windowAnimations = R.style.DialogAnimation
            dialogWindow.attributes = lp
        }
        initView()

    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Alpha is a 0 to 100 percentage, shown with a trailing % sign.
        findViewById<SeekBar>(R.id.sb_dm_alpha).max = 100
        val alphaNum = DanmuBackView.getAlphaDanmu()
        // Progress is set before the listener is attached, so opening neither writes the stored
        // value back nor sends it to the fragment.
        findViewById<SeekBar>(R.id.sb_dm_alpha).setProgress(alphaNum)
        findViewById<TextView>(R.id.tv_dm_alpha).text = "$alphaNum%"
        findViewById<SeekBar>(R.id.sb_dm_alpha).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                DanmuBackView.putAlphaDanmu(progress)
                findViewById<TextView>(R.id.tv_dm_alpha).text = "$progress%"
                fragment.changeDanmuAlpha(progress)
            }

            override fun onStartTrackingTouch(p0: SeekBar) {
            }

            override fun onStopTrackingTouch(p0: SeekBar) {
            }

        })

        // Deferred with post until the view's message queue runs. The saved level is applied
        // before this listener is registered, so opening reports no change.
        findViewById<CustomSeekBar>(R.id.sb_dm_speed).post {
            val speedNum = DanmuBackView.getSpeedDanmu()
            findViewById<CustomSeekBar>(R.id.sb_dm_speed).setLevel(speedNum)
            findViewById<TextView>(R.id.tv_dm_speed).text = getSpeedByLevel(speedNum)
            findViewById<CustomSeekBar>(R.id.sb_dm_speed).setOnLevelChangeListener(object :
                    CustomSeekBar.OnLevelChangeListener {
                override fun levelChange(level: Int) {
                    DanmuBackView.putSpeedDanmu(level)
                    fragment.changeDanmuSpeed(level)
                    findViewById<TextView>(R.id.tv_dm_speed).text = getSpeedByLevel(level)
                }

            })
        }




    }

    /**
     * Maps speed levels 0 to 4 to labels from very slow to very fast; any other level falls back
     * to the level 2 label.
     */
    fun getSpeedByLevel(level: Int): String {
        var statusStr = "正常"
        when (level) {
            0 -> {
                statusStr = "很慢"
            }
            1 -> {
                statusStr = "慢"
            }
            2 -> {
                statusStr = "正常"
            }
            3 -> {
                statusStr = "快"
            }
            4 -> {
                statusStr = "很快"
            }
        }
        return statusStr
    }


}
