/*
 * Base for download callbacks tied to one list row. It holds that row's CanHolderHelper, which
 * setHelper can replace. Subclasses receive success, fail, pause and progress events along with
 * the helper and the download item.
 */
package com.daltavex.allfree.service;

import com.canyinghao.canadapter.CanHolderHelper;
import com.daltavex.allfree.model.DownLoadItemBean;

public abstract class OnDownLoadListener {
    private CanHolderHelper helper;

    public OnDownLoadListener(CanHolderHelper helper) {
        this.helper = helper;
    }

    public void setHelper(CanHolderHelper helper) {
        this.helper = helper;
    }

    public CanHolderHelper getHelper() {
        return helper;
    }

    public abstract void onDownLoadSuccess(CanHolderHelper helper, DownLoadItemBean info);

    public abstract void onDownLoadFail(CanHolderHelper helper, DownLoadItemBean info);

    public abstract void onDownLoadPause(CanHolderHelper helper, DownLoadItemBean info);

    public abstract void onDownLoadProgress(CanHolderHelper helper, DownLoadItemBean info, int progress, int maxSize);
}
