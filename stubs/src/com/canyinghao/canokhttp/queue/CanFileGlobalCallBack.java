// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): events of DownloadManager
// downloads, delivered on the main thread.
package com.canyinghao.canokhttp.queue;

public interface CanFileGlobalCallBack {

    /** The download of url begins. */
    void onStart(String url);

    /** type: 1 = network error, 2 = HTTP status other than 2xx, 3 = the file could not be saved. */
    void onFailure(String url, int type, int code, String e);

    /** Saved: status is the HTTP status, msg the file name. */
    void onFileSuccess(String url, int status, String msg, String filePath);

    void onProgress(String url, long bytesRead, long contentLength, boolean done);

    /** url is already being downloaded; the new request is dropped. */
    void onDowning(String url);

    /** The file for url is already there; nothing is downloaded. */
    void onDownedLocal(String url, String filePath);
}
