// Stand-in for the canyinghao CanGuide library (com.canyinghao:canguide), which is not on Maven Central.
package com.canyinghao.canguide;

/** Told when a guide is put on screen and when it is dismissed. */
public interface OnCanGuideListener {

    void onShow(CanGuide guide);

    void onDismiss(CanGuide guide);
}
