// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): a CanCallBack with empty bodies,
// to be subclassed for the events a caller needs.
package com.canyinghao.canokhttp.callback;

public class CanSimpleCallBack implements CanCallBack {

    public CanSimpleCallBack() {
    }

    @Override
    public void onCache(Object result) {
    }

    @Override
    public void onResponse(Object result) {
    }

    @Override
    public void onFailure(int type, int code, String e) {
    }

    @Override
    public void onFileSuccess(int status, String msg, String filePath) {
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
    }
}
