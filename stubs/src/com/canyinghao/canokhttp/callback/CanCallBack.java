// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): the request callback interface.
// Parameters are plain Object/String so that Kotlin overrides declared with nullable or non-null
// types (result: Any / Any?) all match.
package com.canyinghao.canokhttp.callback;

public interface CanCallBack {

    /** A cached copy of the response body (a String), delivered on the main thread. */
    void onCache(Object result);

    /** The response body (a String) of a successful request, delivered on the main thread. */
    void onResponse(Object result);

    /**
     * The request failed. type: 1 = no response (network error), 2 = HTTP status other than 2xx,
     * 3 = the response could not be read or saved; code: the HTTP status, or -1; e: a message.
     */
    void onFailure(int type, int code, String e);

    /** A download finished: status is the HTTP status, msg the file name, filePath the saved file. */
    void onFileSuccess(int status, String msg, String filePath);

    /** Download progress. */
    void onProgress(long bytesRead, long contentLength, boolean done);
}
