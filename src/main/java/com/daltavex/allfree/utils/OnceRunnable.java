package com.daltavex.allfree.utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Runnable whose onRun runs at most once, however often it is posted or run.
 */
public abstract class OnceRunnable implements Runnable {

    private final AtomicBoolean hasRun = new AtomicBoolean(false);

    @Override
    public final void run() {
        if (hasRun.compareAndSet(false, true)) {
            onRun();
        }
    }

    public abstract void onRun();
}
