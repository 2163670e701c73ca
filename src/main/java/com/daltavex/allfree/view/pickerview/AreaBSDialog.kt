/*
 * Shows a bottom-sheet wheel picker listing the areas held in the view model's areaData, with the
 * entry whose countryCode matches areaSelected preselected. The picker's scroll listener keeps
 * areaPos current. Confirm copies the entry at that index back into areaSelected and sets
 * isFixArea. areaData must already hold data when the dialog is built, because init force-unwraps
 * it.
 */
package com.daltavex.allfree.view.pickerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.ui.login.viewmodel.RegisterActViewModel

class AreaBSDialog(context: Context, viewModelp: RegisterActViewModel) : BottomSheetDialog(context), View.OnClickListener {

    lateinit var viewModel: RegisterActViewModel

    /**
     * Index into areaData's list. It stays 0 when no countryCode matches, so the first entry is
     * then preselected.
     */
    private var areaPos = 0

    init {
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.dialog_area, null))
        setCancelable(false)
        // The back key does not close the sheet, but a tap outside it does.
        setCanceledOnTouchOutside(true)

        this.viewModel = viewModelp

        val list = mutableListOf<String>()

        // Labels are added in data order, so a picker index is also a data index. If several
        // entries share the selected countryCode, the last one sets areaPos.
        viewModel.areaData.value?.data!!.forEachIndexed { index, it ->
            list.add(it.countryName + "+" + it.isoCode)
            if (it.countryCode == viewModel.areaSelected.value?.countryCode) {
                areaPos = index
            }
        }

        findViewById<LoopView>(R.id.picker_area)!!.run {
            setDataList(list)    //list为存储数据的容器
            setInitPosition(areaPos)    //设置初始位置
            setLoopListener(object : LoopScrollListener {
                override fun onItemSelect(it: Int) {
                    areaPos = it
                }
            })
        }

        findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener(this)
        findViewById<TextView>(R.id.btn_confirm)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val btnCancel = findViewById<TextView>(R.id.btn_cancel)
        val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
        when (v) {
            btnCancel ->{
                dismiss()
            }
            btnConfirm ->{
                dismiss()
                // If data is null at confirm time, nothing in the view model changes.
                viewModel.areaData.value?.data?.get(areaPos)?.let {
                    viewModel.areaSelected.value = it
                    // Only "KR" and "CN" set isFixArea to true; any other area clears it.
                    viewModel.isFixArea.value = it.countryCode == "KR" || it.countryCode == "CN"
                }

                println("areaPos=$areaPos")
            }
        }
    }
}
