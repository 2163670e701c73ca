// Stand-in for the canyinghao CanShare library (com.canyinghao:canshare), which is not on Maven Central.
package com.canyinghao.canshare.model;

import android.graphics.Bitmap;

/** What to share: title, text, link, image (by URL or bitmap) and the share way. */
public class ShareContent {

    public String title;
    public String content;
    public String URL;
    public String imageUrl;
    public Bitmap mShareImageBitmap;

    private int shareWay;

    public ShareContent() {
    }

    public void setShareWay(int shareWay) {
        this.shareWay = shareWay;
    }
}
