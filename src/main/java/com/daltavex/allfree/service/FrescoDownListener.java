/*
 * Callbacks for one download item's success, failure, pause and progress; isFinish starts false
 * and callers may set it.
 */
package com.daltavex.allfree.service;

import com.daltavex.allfree.model.DownLoadItemBean;

public abstract class FrescoDownListener {

    public boolean isFinish=false;

    public abstract void onSuccess(DownLoadItemBean info);

    public abstract void onFail(DownLoadItemBean info);

    public abstract void onPause(DownLoadItemBean info);

    public abstract void onProgress(DownLoadItemBean info);

}
