// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): result of CanDownPicture.downPic,
// delivered on the main thread.
package com.canyinghao.canokhttp.downpic;

public interface OnDownPicListener {

    /** The picture is saved at path; size is its length in bytes. */
    void onSuccess(String path, long size);

    void onFail(String e);
}
