package com.daltavex.allfree.view.swipe

/**
 * describe: 滑动关闭
 */
interface SwipeFinish {
}
