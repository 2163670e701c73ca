/*
 * Sets the view model's dataLoadView value to 2 on each load call.
 */
package com.daltavex.allfree.ui.reader.viewmodel

internal class DataLoadStateTwo(private val viewModel: ReaderPagerFragViewModel) {

    fun load() {
        viewModel.dataLoadView.value = 2
    }
}
