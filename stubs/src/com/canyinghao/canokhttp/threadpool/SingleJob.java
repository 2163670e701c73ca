// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): a task with one input, run on the
// ThreadPool's single (serial) thread.
package com.canyinghao.canokhttp.threadpool;

public interface SingleJob<O, T> {
    T run(O o);
}
