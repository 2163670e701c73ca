/*
 * Sets dataLoadView to 2 when an image upload fails, the value feedback sending also uses on
 * failure.
 */
package com.daltavex.allfree.ui.mine.viewmodel

fun MyFeedBackViewModel.uploadFeedbackImageFailure(){
    dataLoadView.value = 2
}
