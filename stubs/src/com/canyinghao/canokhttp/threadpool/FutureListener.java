// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): receives a ThreadPool job's result
// on the main thread.
package com.canyinghao.canokhttp.threadpool;

public interface FutureListener<T> {
    void onFutureDone(T t);
}
