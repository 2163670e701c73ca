// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): a task run on the ThreadPool.
package com.canyinghao.canokhttp.threadpool;

public interface Job<T> {
    T run();
}
