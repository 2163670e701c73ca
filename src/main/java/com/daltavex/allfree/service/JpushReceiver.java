/*
 * Receives JPush callbacks, and most of them only log. An arrived notification is reported to the
 * UMeng helper as a view. An opened one is reported as a click and then routed. Routing parses the
 * notification extras as JSON into a PushBean. Without a bean the app is launched. If activities
 * already exist, the page jump waits one second and starts from the top activity; otherwise the
 * launcher intent starts and carries the bean. The click and routing paths catch every Throwable
 * and only print it.
 */
package com.daltavex.allfree.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSON;
import com.daltavex.allfree.App;
import com.daltavex.allfree.model.PushBean;
import com.daltavex.allfree.ui.reader.ReaderDialogActivity;
import com.daltavex.allfree.ui.webview.WebActivity;
import com.daltavex.allfree.utils.RxTimerUtil;
import com.daltavex.allfree.utils.UMengHelper;
import com.socks.library.KLog;

import java.util.ArrayList;

public class JpushReceiver extends JPushMessageReceiver {
    private static final String TAG = "JpushReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        KLog.e(TAG, "[onMessage] " + customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        KLog.e(TAG, "[onNotifyMessageOpened] " + notificationMessage);
        clickNotification(context,notificationMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        KLog.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // This is the extra attached to the tapped action button. Only my_extra1 to my_extra3 are
        // told apart, and each branch only logs.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            KLog.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            KLog.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            KLog.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            KLog.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        KLog.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);
        //到达通知
        dealWithPushMessage(notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        KLog.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String s) {
        KLog.e(TAG, "[onRegister] " + s);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        KLog.e(TAG, "[onConnected] " + b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        KLog.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        KLog.e(TAG, "[onTagOperatorResult] " + jPushMessage);
        // Each operator-result override logs first and then calls the base implementation, so its
        // default handling still runs.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        KLog.e(TAG, "[onCheckTagOperatorResult] " + jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        KLog.e(TAG, "[onAliasOperatorResult] " + jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        KLog.e(TAG, "[onMobileNumberOperatorResult] " + jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * 从交互消息参数字串中解析出需要的字段内容。
     *
     * @param notificationMessage push消息
     * @return pushbean对象
     */
    private PushBean parsePushData(NotificationMessage notificationMessage) {
        KLog.d(TAG, "parsePushData start.");
        PushBean pushBean = null;
        try {
            String extras = notificationMessage.notificationExtras;
            // Null or empty extras return null. Callers then launch the app without a target page
            // and report empty IDs.
            if (TextUtils.isEmpty(extras)) {
                return null;
            }
            try {
                // fastjson maps the JSON keys in the extras onto PushBean. A parse error is
                // printed and leaves pushBean null, so malformed extras act like missing ones.
                pushBean = JSON.parseObject(extras, PushBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return pushBean;
    }

    /**
     * 点击了通知
     */
    private void clickNotification(Context context, NotificationMessage msg) {
        KLog.d(TAG, "clickNotification start");
        try {
            PushBean pushBean = parsePushData(msg);
            // The click is reported on every open and before any routing. Comic ID and URL are
            // empty strings when no bean was parsed.
            UMengHelper.getInstance().onEventPushClick(msg.notificationTitle, pushBean == null ? "" : pushBean.getComic_id(), "jpush", pushBean == null ? "" : pushBean.getUrl());
            // 判断APP是否已经启动
            if (pushBean != null) {
                int count = 0;
                try {
                    // Any failure leaves count at 0, which takes the cold-start branch below.
                    count = App.INSTANCE.getAppCallBack().getAppCount();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (count > 0) {
                    // With at least one counted activity, RxTimerUtil delays the jump by 1000 ms
                    // before pageDiversion runs with the same bean.
                    new RxTimerUtil().timer(1000L, time -> {
                        pageDiversion(context, pushBean);
                    });
                } else {
                    //启动应用
                    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The parsed bean travels in the launch intent under the key intent_bean.
                    launcher.putExtra("intent_bean", pushBean);
                    context.startActivity(launcher);
                }
            } else {
                KLog.d(TAG, "push opened,TYPE : app launch");
                // With no parsable extras, the app is launched through the app callback and no
                // target page is passed.
                App.INSTANCE.getAppCallBack().launchApp(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void pageDiversion(Context context, PushBean pushBean) {
        KLog.d(TAG, "pageDiversion start");
        try {
            // 跳转至相应页面
            Activity curActivity = App.INSTANCE.getAppCallBack().getTopActivity();
            // When a top activity exists, the target screen is started from it rather than from
            // the receiver's context.
            if (curActivity != null) {//如果app已经启动则跳转至当前页
                context = curActivity;
            }

            // A URL takes precedence. A non-empty URL opens the web page. Otherwise a non-empty
            // comic ID opens the reader with a one-element list. With neither, nothing opens.
            if (!TextUtils.isEmpty(pushBean.getUrl())) {
                WebActivity.Companion.startActivity(context, pushBean.getUrl(), 0);
            } else if (!TextUtils.isEmpty(pushBean.getComic_id())) {
                ArrayList<String> books = new ArrayList<String>();
                books.add(pushBean.getComic_id());
                ReaderDialogActivity.Companion.startActivity(context, books, 0, "", "");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //接收到通知
    private void dealWithPushMessage(NotificationMessage notificationMessage) {
        // Arrival only reports a view event with the same empty-string handling as clicks; no page
        // is opened here.
        PushBean pushBean = parsePushData(notificationMessage);
        UMengHelper.getInstance().onEventPushView(notificationMessage.notificationTitle, pushBean == null ? "" : pushBean.getComic_id(), "jpush", pushBean == null ? "" : pushBean.getUrl());
    }

}
