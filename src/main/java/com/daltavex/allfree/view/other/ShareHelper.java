/*
 * Wraps the CanShare singleton so that a screen can start sign-in and sharing for several social
 * platforms through one object that holds a Context, a ShareListener and a ShareContent. Each
 * login or share method passes a fixed integer code to CanShare along with the current listener,
 * so setShareListener and setShareContent take effect only for calls made after them.
 * onActivityResult passes results on to CanShare, and onDestroy drops the listener.
 */
package com.daltavex.allfree.view.other;

import android.content.Context;
import android.content.Intent;

import com.canyinghao.canshare.CanShare;
import com.canyinghao.canshare.listener.ShareListener;
import com.canyinghao.canshare.model.ShareContent;

public class ShareHelper {

    private ShareContent shareContent;


    /**
     * Returns a new instance on every call rather than a shared one, so a listener or content set
     * on one helper is not seen by another.
     */
    public static ShareHelper getInstance(Context context) {
        return new ShareHelper(context);
    }


    private ShareListener shareListener;
    private Context context;

    public ShareHelper(Context context) {
        this.context = context;

    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void qqLogin() {
        CanShare.getInstance().oauth(context, 0, shareListener);
    }

    public void qqZoneShare() {
        CanShare.getInstance().share(context, 1, getShareBean("qzone"), shareListener);
    }


    public void qqShare() {
        CanShare.getInstance().share(context, 0, getShareBean("qq"), shareListener);
    }


    public void weiChatLogin() {
        CanShare.getInstance().oauth(context, 2, shareListener);
    }

    public void weiChatShare() {
        CanShare.getInstance().share(context, 2, getShareBean("weixin"), shareListener);
    }


    public void weiChatTimeLineShare() {

        CanShare.getInstance().share(context, 3, getShareBean("weixin_circle"), shareListener);
    }


    public void sinaLogin() {
        CanShare.getInstance().oauth(context, 4, shareListener);
    }

    public void sinaShare() {
        CanShare.getInstance().share(context, 4, getShareBean("weibo"), shareListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CanShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    // InviteFriendDialog's `shareView?.shareContent = ...` (a Kotlin property) needs the getter too.
    public ShareContent getShareContent() {
        return shareContent;
    }

    /**
     * Returns the set share content, creating a default one if none was set.
     */
    public ShareContent getShareBean(String flag) {
        // The content is created on first use and stored, so later calls for any platform return
        // this same object.
        if (shareContent == null) {
            shareContent = new ShareContent();
            shareContent.setShareWay(3);
        }

        return shareContent;
    }

    /**
     * 释放资源
     */
    public void onDestroy() {
        shareListener = null;
        // Clears the listener held by the CanShare singleton as well as the local field.
        CanShare.getInstance().setShareListener(null);
    }


}
