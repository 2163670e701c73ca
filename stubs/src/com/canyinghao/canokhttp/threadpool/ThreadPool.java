// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): a background thread pool. Jobs run
// on worker threads; their results go to the FutureListener on the main thread. A job that throws
// reports null.
package com.canyinghao.canokhttp.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    private static volatile ThreadPool sInstance;

    private final ExecutorService pool;
    private final ExecutorService single;
    private volatile Handler mainHandler;

    private ThreadPool() {
        int n = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        pool = Executors.newFixedThreadPool(n, factory("can-pool-"));
        single = Executors.newSingleThreadExecutor(factory("can-single-"));
    }

    public static ThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPool();
                }
            }
        }
        return sInstance;
    }

    public <T> void submit(Job<T> job) {
        submit(job, null);
    }

    public <T> void submit(final Job<T> job, final FutureListener<T> listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = job.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                deliver(listener, result);
            }
        });
    }

    /** Runs the job with input o on one serial thread: single jobs run one after another. */
    public <T, O> void single(final O o, final SingleJob<O, T> job, final FutureListener<T> listener) {
        single.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = job.run(o);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                deliver(listener, result);
            }
        });
    }

    private <T> void deliver(final FutureListener<T> listener, final T result) {
        if (listener == null) {
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFutureDone(result);
            }
        });
    }

    private static ThreadFactory factory(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
