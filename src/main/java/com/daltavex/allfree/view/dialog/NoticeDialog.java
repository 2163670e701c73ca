/*
 * Shows a notice whose HTML text comes from a NoticeBean. It offers either a single confirm button
 * or a row with close and see-it, depending on whether the first ad entry has an image link.
 * Building the dialog binds the views in onCrate and then fills them in initDate, which also logs
 * an ad view event. Any button tap records the notice as acted on in preferences, logs an ad click
 * and stops the countdown. show can start a countdown that updates both button labels and
 * dismisses the dialog when it ends.
 */
package com.daltavex.allfree.view.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.canyinghao.candialog.CanBaseDialog;
import com.daltavex.allfree.R;
import com.daltavex.allfree.model.NoticeBean;
import com.daltavex.allfree.ui.webview.WebActivity;
import com.daltavex.allfree.utils.CustomTagHandler;
import com.daltavex.allfree.utils.PreferenceUtil;
import com.daltavex.allfree.utils.UMengHelper;
import com.socks.library.KLog;

import java.util.List;

public class NoticeDialog extends CanBaseDialog {

    private final String TAG = "NoticeDialog";

    TextView mContent, mTimeDown, mSeeIt, mConfirm;
    LinearLayout mNotice;

    private NoticeBean noticeBean;
    private NoticeBean.AdContentBean adContentBean;

    /**
     * Appended to the preference key only when isShowComicId is true, so the same notice can be
     * marked separately for each comic.
     */
    private String comicId = null;
    private boolean isShowComicId;

    private Activity context;

    /**
     * The live auto-close timer, or null when none runs; it is cancelled on any button tap and on
     * a repeated show.
     */
    private CountDownTimer countDownTimer;

    public NoticeDialog(Activity context, NoticeBean noticeBean) {
        super(context);
        this.context = context;
        initDate(noticeBean);
    }

    public NoticeDialog(Activity context, NoticeBean noticeBean, String comicId, boolean isShowComicId) {
        super(context);
        this.context = context;
        this.comicId = comicId;
        this.isShowComicId = isShowComicId;
        initDate(noticeBean);
    }

    /**
     * These constructors leave noticeBean null; show then treats the dialog as having no
     * auto-close.
     */
    public NoticeDialog(Activity context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeDialog(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCrate() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_notice, null);
        setContentView(view);

        mContent = view.findViewById(R.id.tv_content);
        mTimeDown = view.findViewById(R.id.tv_time_down);
        mSeeIt = view.findViewById(R.id.tv_see_it);
        mNotice = view.findViewById(R.id.ll_notice);
        mConfirm = view.findViewById(R.id.tv_confirm);

        initView();

        // Shared by all three buttons: the bookkeeping runs first for every tap, and then the view
        // id decides whether to open the link.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowComicId) {
                    // Example: ad_id 7 with comicId "12" gives the key "notice7_12"; without
                    // isShowComicId the key is "notice7".
                    PreferenceUtil.putBoolean("notice" + noticeBean.ad_id + "_" + comicId, true, context);
                } else {
                    PreferenceUtil.putBoolean("notice" + noticeBean.ad_id, true, context);
                }

                noticeBean.umengComicId = comicId;

                // Here any first ad entry counts, even one without an image link, so the click id
                // can include advMediaId while the view event logged in initDate did not.
                if (adContentBean != null) {
                    noticeBean.umengAdvId = noticeBean.ad_id + "_" + adContentBean.advMediaId;
                    UMengHelper.getInstance().onEventAdvClick(context, noticeBean, v);
                } else {
                    noticeBean.umengAdvId = noticeBean.ad_id + "";
                    UMengHelper.getInstance().onEventAdvClick(context, noticeBean, v);
                }

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                switch (v.getId()) {
                    case R.id.tv_time_down:
                        dismiss();
                        break;

                    case R.id.tv_see_it:
                        // Opens the first ad entry's link in the in-app web page, then closes the
                        // dialog.
                        WebActivity.Companion.startActivity(context, adContentBean.image_link, 0);
                        dismiss();
                        break;

                    case R.id.tv_confirm:
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        mTimeDown.setOnClickListener(listener);
        mSeeIt.setOnClickListener(listener);
        mConfirm.setOnClickListener(listener);
    }

    private void initView() {
        KLog.d(TAG, "initView start.");
    }

    /**
     * Reads views that onCrate binds, so those must be set before this runs. Only the first ad
     * entry is used, and the see-it layout also needs that entry to have a non-empty image link.
     */
    private void initDate(NoticeBean bean) {
        this.noticeBean = bean;

        List<NoticeBean.AdContentBean> content = noticeBean.ad_content;
        if (content != null && content.size() > 0) {
            adContentBean = content.get(0);
        }

        noticeBean.umengComicId = comicId;

        if (adContentBean != null && !TextUtils.isEmpty(adContentBean.image_link)) {
            noticeBean.umengAdvId = noticeBean.ad_id + "_" + adContentBean.advMediaId;
            UMengHelper.getInstance().onEventAdvView(context, noticeBean);

            mConfirm.setVisibility(View.GONE);
            mNotice.setVisibility(View.VISIBLE);
        } else {
            noticeBean.umengAdvId = noticeBean.ad_id + "";
            UMengHelper.getInstance().onEventAdvView(context, noticeBean);

            mNotice.setVisibility(View.GONE);
            mConfirm.setVisibility(View.VISIBLE);
        }
        mContent.setTextSize(12);
        // remark is rendered as HTML, and CustomTagHandler is given the view's current text
        // colors.
        mContent.setText(Html.fromHtml(bean.remark, null, new CustomTagHandler(context, mContent.getTextColors())));
        mSeeIt.setText(R.string.msg_notice_look);
    }

    @Override
    public void show() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Zero, or a missing bean, keeps plain labels and starts no timer; the dialog then stays
        // open until a button closes it.
        int autoCloseTime = noticeBean != null ? noticeBean.auto_close_time : 0;
        if (autoCloseTime == 0) {
            mConfirm.setText(getResources().getString(R.string.msg_known));
            mTimeDown.setText(getResources().getString(R.string.msg_close));
            super.show();
            return;
        }
        // Any value up to 3, negatives included, becomes 3 seconds: a value of 5 runs for 5000 ms,
        // while 1 runs for 3000 ms.
        if (autoCloseTime <= 3) {
            autoCloseTime = 3;
        }
        // Ticks every 500 ms and shows whole seconds left, so 4999 ms reads as 4, and the last
        // sub-second ticks read as 0. The timer is kept so that a button close or a repeated show()
        // cancels it.
        countDownTimer = new CountDownTimer(autoCloseTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished >= 1000) {
                    long sapce = millisUntilFinished / 1000;
                    mConfirm.setText(getResources().getString(R.string.msg_notice_know, sapce));
                    mTimeDown.setText(getResources().getString(R.string.msg_notice_close, sapce));
                } else {
                    mConfirm.setText(getResources().getString(R.string.msg_notice_know, 0));
                    mTimeDown.setText(getResources().getString(R.string.msg_notice_close, 0));
                }
            }

            // When the time runs out the dialog closes on its own, without the preference write or
            // click event that a button tap would make.
            @Override
            public void onFinish() {
                dismiss();
            }
        }.start();

        super.show();
    }
}
