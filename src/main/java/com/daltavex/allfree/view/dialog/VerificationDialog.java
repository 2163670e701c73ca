/*
 * Runs a tap-two-points image check and reports the outcome through VerificationCallBack. Each
 * show resets state and asks CommentHelper for a challenge, which arrives as a Base64 image with
 * its own width and height. Each tap drops a numbered marker and stores the tap scaled into those
 * image coordinates. Confirm sends exactly two points for checking. A server success sets
 * verifySuccess before dismissing, while every other dismissal reports a cancel, with showMsg
 * telling whether Confirm had been pressed. Replies are posted to the UI thread and dropped once
 * the activity is finishing.
 */
package com.daltavex.allfree.view.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canyinghao.candialog.BaseAppCompatDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltavex.allfree.R;
import com.daltavex.allfree.base.BaseActivity;
import com.daltavex.allfree.ext.CommonExtKt;
import com.daltavex.allfree.model.FontPoints;
import com.daltavex.allfree.model.GetVerificationRequest;
import com.daltavex.allfree.model.VerificationBean;
import com.daltavex.allfree.model.VerifyRequest;
import com.daltavex.allfree.ui.comment.helper.CommentHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 评论验证弹窗
 */
public class VerificationDialog extends BaseAppCompatDialog {

    private BaseActivity context;

    private RelativeLayout rootView, content;

    private SimpleDraweeView ivVerification;

    private TextView tvImageError;

    private TextView tvTarget;

    private TextView tvConfirm;

    private ImageView ivRefresh;

    /**
     * Markers and scaled points are added in the same step, so index i in flags and in points
     * refers to the same tap; both lists are cleared together for each new challenge.
     */
    private List<View> flags = new ArrayList<>();

    private List<FontPoints> points = new ArrayList<>();

    /**
     * The image size reported with the challenge, used to scale taps from view pixels to image
     * pixels.
     */
    private int baseWidth, baseHeight;

    private CommentHelper commentHelper;

    /**
     * 验证是否成功
     */
    private boolean verifySuccess;

    /**
     * 确认按钮是否已点击
     */
    private boolean showMsg;

    /**
     * Views are looked up once here, while listeners and content are set again on each show.
     */
    public VerificationDialog(BaseActivity context) {
        super(context, R.style.verificationDialog);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_verification, null);
        setContentView(contentView);

        ivVerification = contentView.findViewById(R.id.iv_verification);
        tvImageError = contentView.findViewById(R.id.tv_image_error);
        tvTarget = contentView.findViewById(R.id.tv_target);
        tvConfirm = contentView.findViewById(R.id.tv_confirm);
        rootView = contentView.findViewById(R.id.root_view);
        content = contentView.findViewById(R.id.content);
        ivRefresh = contentView.findViewById(R.id.iv_refresh);
        commentHelper = new CommentHelper();
    }

    /**
     * Every show starts from a blank image, fresh listeners and a new challenge, and resets both
     * outcome flags so a previous round cannot count.
     */
    @Override
    public void show() {
        initView();
        initListener();
        getVerification();
        showMsg = false;
        verifySuccess = false;
        super.show();
    }

    private void initView() {
        // Clearing the bitmap keeps the previous challenge from showing while the new one loads.
        ivVerification.setImageBitmap(null);
        tvImageError.setVisibility(View.GONE);
    }

    private void initListener() {
        // Any dismissal without a server success counts as a cancel, including the one after zero
        // points and the one from tapping the root view.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!verifySuccess) {
                    if (verifyVallback != null) {
                        verifyVallback.verifyCancel(showMsg);
                    }
                }
            }
        });
        ivVerification.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true for DOWN claims the gesture, which is what lets the UP event
                    // arrive here.
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // The marker goes at the lift-off point, in ivVerification's own
                        // coordinates.
                        insertFlag(x, y);
                        break;
                }

                return false;
            }
        });
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerification();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doVerify();
            }
        });
        // Tapping the root view dismisses with showMsg false, so the caller can tell this apart
        // from a close caused by Confirm.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMsg = false;
                dismiss();
            }
        });
    }

    /**
     * Removing the old markers and points first means a refresh or a rejected answer always
     * restarts the count at zero.
     */
    private void getVerification() {
        for (View view : flags) {
            content.removeView(view);
        }
        flags.clear();
        points.clear();

        GetVerificationRequest request = new GetVerificationRequest();
        request.setVerificaType(0);

        commentHelper.getVerification(request, new Function1<VerificationBean, Unit>() {
            @Override
            public Unit invoke(final VerificationBean verificationBean) {
                // If the activity is finishing, the reply is dropped and no view is touched.
                if (context != null && !context.isFinishing()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleGetVerificationSuccess(verificationBean);
                        }
                    });
                }

                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (context != null && !context.isFinishing()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleGetVerificationFailed();
                        }
                    });
                }

                return null;
            }
        });
    }

    /**
     * Confirm sets showMsg first, so every close that follows from it reports showMsg true. Zero
     * points closes the dialog as a cancel, one point loads a fresh challenge, and two points go
     * to the server.
     */
    private void doVerify() {
        showMsg = true;
        if (points.size() <= 0) {
            dismiss();
        } else if (points.size() != 2) {
            getVerification();
        } else {
            verifySuccess = false;

            VerifyRequest request = new VerifyRequest();
            request.setVerificaType(0);
            request.setFontPoints(points);

            commentHelper.doVerify(request, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String s) {

                    // The success reply is acted on only when a callback is set; without one the
                    // dialog stays open.
                    if (context != null && !context.isFinishing()) {
                        if (verifyVallback != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the dialog was already dismissed while the request was
                                    // pending, the late success is ignored and the cancel already
                                    // reported stands.
                                    if (!isShowing()) {
                                        return;
                                    }
                                    // verifySuccess is set before dismiss so that the dismiss
                                    // listener does not also report a cancel.
                                    verifySuccess = true;
                                    verifyVallback.verifySuccess();
                                    dismiss();
                                }
                            });

                        }
                    }
                    return null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {

                    if (context != null && !context.isFinishing()) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A rejected answer loads a new image and clears the taps, so the
                                // user retries from zero.
                                getVerification();
                            }
                        });
                    }
                    return null;
                }
            });
        }

    }

    /**
     * A null bean and an image that cannot be decoded both fall back to the error text.
     */
    private void handleGetVerificationSuccess(VerificationBean bean) {
        if (bean == null) {
            handleGetVerificationFailed();
            return;
        }

        Bitmap bitmap = base64ToBitmap(bean.Image);
        if (bitmap == null) {
            handleGetVerificationFailed();
        } else {
            tvImageError.setVisibility(View.GONE);
            ivVerification.setVisibility(View.VISIBLE);
            // These sizes must be in place before the user taps, because calculate reads them to
            // scale each tap.
            baseWidth = bean.Width;
            baseHeight = bean.Height;
            ivVerification.setImageBitmap(bitmap);
            tvTarget.setText(bean.Content);
        }

    }

    /**
     * 将base64字符转换为bitmap图片
     *
     * @param base64String 无用base64头的字符串
     */
    private Bitmap base64ToBitmap(String base64String) {
        // Null input yields null, so the caller shows the error state.
        if (base64String == null) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image, so both cases end in null.
        try {
            byte[] decode = Base64.decode(base64String, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void handleGetVerificationFailed() {
        ivVerification.setVisibility(View.GONE);
        tvImageError.setVisibility(View.VISIBLE);
    }

    private void insertFlag(int x, int y) {
        // A third tap is ignored; only a new challenge clears the two existing markers.
        if (flags.size() >= 2) {
            return;
        }
        RelativeLayout.LayoutParams params;

        View flag = new TextView(context);
        flag.setBackgroundResource(R.drawable.shape_verification_flsg);

        int flagSize = CommonExtKt.dp2px(context, 14);
        int textSize = CommonExtKt.dp2px(context, 10);
        ((TextView) flag).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        params = new RelativeLayout.LayoutParams(flagSize, flagSize);
        // The touch point becomes the marker's top-left corner inside content, so the marker sits
        // below and to the right of the finger.
        params.leftMargin = x;
        params.topMargin = y;
        ((TextView) flag).setTextSize(textSize / 2);
        ((TextView) flag).setTextColor(context.getResources().getColor(R.color.colorWhite));

        flags.add(flag);
        FontPoints fontPoints = new FontPoints();
        fontPoints.setX(x);
        fontPoints.setY(y);
        // Scaling happens before the point is stored, so points holds image coordinates whenever
        // the view has been measured.
        calculate(fontPoints);
        points.add(fontPoints);
        ((TextView) flag).setText(String.valueOf(flags.size()));

        content.addView(flag, params);
    }

    /**
     * Maps a view coordinate to image pixels. For example, with the view 300 wide and baseWidth
     * 600, a tap at x 150 becomes 300. If the view has no size yet, the point keeps its view
     * coordinates, and results are truncated to int.
     */
    private void calculate(FontPoints points) {
        int h = ivVerification.getHeight();
        int w = ivVerification.getWidth();

        if (h != 0 && w != 0) {
            int x = points.getX();
            double xD = x / (double) w * baseWidth;

            int y = points.getY();
            double yD = y / (double) h * baseHeight;

            points.setY((int) yD);
            points.setX((int) xD);

        }

    }

    /**
     * Set by the caller; while it is null, cancels are not reported and a success reply is not
     * acted on.
     */
    private VerificationCallBack verifyVallback;

    public void setVerifyCallback(VerificationCallBack callBack) {
        verifyVallback = callBack;
    }

    /**
     * verifyCancel receives true when the close followed a Confirm press, and false after a tap on
     * the root view or when Confirm was never pressed.
     */
    public interface VerificationCallBack {

        public void verifySuccess();

        public void verifyCancel(boolean showMsg);
    }
}
