package com.daltavex.allfree.view.danmu;

/**
 * Play state of DanmuBackView.
 */
public enum DanmuState {
    RUNNING, PAUSE, HOLD, STOP
}
