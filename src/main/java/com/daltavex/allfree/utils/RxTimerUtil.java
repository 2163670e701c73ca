/*
 * Runs a callback once on the main thread after a delay, using a Handler bound to the main looper.
 * The shared instance and any directly constructed instance each own their own handler.
 */
package com.daltavex.allfree.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时执行工具：timer(ms, next) 在 ms 毫秒后于主线程回调一次 next.doNext(0)。
 */
public class RxTimerUtil {

    private static volatile RxTimerUtil instance;

    /**
     * The handler is bound to the main looper, so doNext runs on the UI thread whichever thread
     * called timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface IRxNext {
        void doNext(long number);
    }

    public static RxTimerUtil getInstance() {
        if (instance == null) {
            synchronized (RxTimerUtil.class) {
                if (instance == null) {
                    instance = new RxTimerUtil();
                }
            }
        }
        return instance;
    }

    public RxTimerUtil() {
    }

    /** Calls next.doNext(0) on the main thread once, after milliseconds. */
    public void timer(long milliseconds, final IRxNext next) {
        if (next == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next.doNext(0L);
            }
        }, Math.max(milliseconds, 0L));
    }
}
