/*
 * Shows a picture challenge in a dialog, lets the user tap up to two spots on it, and hands those
 * spots back to a caller for checking. A caller supplies the challenge and phone details with
 * setData and registers a VerificationCallBack, then calls show. show clears old markers, wires
 * the listeners and draws the decoded image. Each tap adds a numbered marker and a point scaled
 * from view pixels to the image's own size, and confirm packs the points into an ImageCode for
 * doVerify. Refresh asks the server for a new challenge and redraws it on the UI thread, and every
 * dismissal reports verifyCancel.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.canyinghao.candialog.BaseAppCompatDialog;
import com.canyinghao.canokhttp.CanOkHttp;
import com.canyinghao.canokhttp.callback.CanSimpleCallBack;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.base.BaseActivity;
import com.daltavex.allfree.model.FontPoints;
import com.daltavex.allfree.model.ImageCode;
import com.daltavex.allfree.model.ResultBean;
import com.daltavex.allfree.model.VerificationBean;

import java.util.ArrayList;
import java.util.List;

public class LoginVerificationDialog extends BaseAppCompatDialog implements View.OnClickListener {
    /**
     * Receives the outcome: doVerify gets the tapped points together with the phone details from
     * setData, and verifyCancel runs from the dismiss listener on every dismissal.
     */
    public interface VerificationCallBack {
        void doVerify(ImageCode code, String phone, String countryCode, String countryName);

        void verifyCancel();
    }

    /**
     * Current challenge; it is replaced by setData or by a successful refresh, and showImage reads
     * it.
     */
    private VerificationBean mVerificationBean;

    SimpleDraweeView ivVerification;
    TextView tvImageError;

    TextView tvTarget;

    TextView tvConfirm;

    RelativeLayout rootView;
    ImageView ivRefresh;
    RelativeLayout content;
    View card;

    /**
     * Pixel size of the challenge image as reported by the server; it is set only when an image
     * decodes, and calculate uses it to scale taps.
     */
    private int baseWidth;
    private int baseHeight;

    private VerificationCallBack verifyVallback;

    /**
     * Markers on screen and their scaled points are kept in step: each accepted tap adds one to
     * both lists, every reset clears both, and insertFlag caps them at two.
     */
    List<View> flags = new ArrayList<>();
    List<FontPoints> points = new ArrayList<>();

    private String phone = "";
    private String countryCode = "";
    private String countryName = "";

    private BaseActivity context;

    public LoginVerificationDialog(BaseActivity context) {
        super(context, R.style.verificationDialog);
        this.context = context;

        setContentView(LayoutInflater.from(context).inflate(R.layout.view_verification, null));
        ivVerification = (SimpleDraweeView) findViewById(R.id.iv_verification);
        tvImageError = (TextView) findViewById(R.id.tv_image_error);
        tvTarget = (TextView) findViewById(R.id.tv_target);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        content = (RelativeLayout) findViewById(R.id.content);
        card = findViewById(R.id.card);

        ivRefresh.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        rootView.setOnClickListener(this);
        // The card has no case in onClick, so its listener only consumes taps on it and keeps them
        // from reaching rootView, whose click dismisses the dialog.
        card.setOnClickListener(this);
    }

    /**
     * Must run before show, since show draws whatever bean is stored here; a null bean makes show
     * display the error text.
     */
    public void setData(VerificationBean mVerificationBean, String phone, String countryCode, String countryName) {
        this.mVerificationBean = mVerificationBean;
        this.phone = phone;
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    /**
     * Reset, listener setup and drawing all run before the dialog appears, so each show starts
     * with no markers and the latest challenge.
     */
    @Override
    public void show() {
        initView();
        initListener();
        showImage();
        super.show();
    }

    private void initView() {
        ivVerification.setImageBitmap(null);
        tvImageError.setVisibility(View.GONE);
        for (View view : flags) {
            content.removeView(view);
        }
        flags.clear();
        points.clear();
    }

    private void initListener() {
        // Runs on every dismissal, including the one after confirm, so in that path verifyCancel
        // follows doVerify.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (verifyVallback == null) return;
                verifyVallback.verifyCancel();

            }
        });

        // Returning true on ACTION_DOWN makes the view receive the rest of the gesture; the marker
        // is then placed on ACTION_UP at the lift point.
        ivVerification.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        insertFlag(x, y);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                refreshCode();
                break;
            case R.id.tv_confirm:
                if (verifyVallback != null) {
                    // Two taps are required; with fewer, the dialog stays open and shows a hint.
                    if (points.isEmpty() || points.size() < 2) {
                        Toast.makeText(App.INSTANCE, context.getResources().getString(R.string.verification_msg1), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ImageCode imageCode = new ImageCode();
                    imageCode.setUserIdentifier(phone);
                    imageCode.setFontPoints(points);
                    imageCode.setVerificaType(2);
                    verifyVallback.doVerify(imageCode, phone, countryCode, countryName);
                }
                // Also reached when no callback is set, so confirm closes the dialog either way.
                dismiss();
                break;
            case R.id.root_view:
                dismiss();
                break;

        }
    }

    /**
     * Falls back to the error text when there is no challenge or its image cannot be decoded;
     * otherwise it shows the image and its prompt text.
     */
    public void showImage() {
        if (mVerificationBean == null) {
            showImageFailed();
            return;
        }
        Bitmap bitmap = base64ToBitmap(mVerificationBean.Image);
        if (bitmap == null) {
            showImageFailed();
            return;
        }
        tvImageError.setVisibility(View.GONE);
        ivVerification.setVisibility(View.VISIBLE);
        this.baseWidth = mVerificationBean.Width;
        this.baseHeight = mVerificationBean.Height;
        ivVerification.setImageBitmap(bitmap);
        tvTarget.setText(mVerificationBean.Content);
    }

    private void showImageFailed() {
        ivVerification.setVisibility(View.GONE);
        tvImageError.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null for null input or for text that is not valid Base64, which throws
     * IllegalArgumentException; BitmapFactory also returns null for bytes it cannot decode.
     */
    private Bitmap base64ToBitmap(String base64Data) {
        if (base64Data == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Ignores taps after the second. The marker is a 14 dp square label whose top-left corner sits
     * at the touch point, and its number is its position in flags, so 1 and then 2.
     */
    private void insertFlag(int x, int y) {
        if (flags.size() >= 2) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.shape_verification_flsg);
        int dpWidth = dp2Px(14);
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpWidth, dpWidth);


        params.leftMargin = x;
        params.topMargin = y;
        textView.setTextSize(10.0f);
        textView.setTextColor(context.getResources().getColor(R.color.colorWhite));


        flags.add(textView);

        FontPoints f = new FontPoints();
        f.setX(x);
        f.setY(y);

        // Scaling happens before the point is stored, so points holds image coordinates unless the
        // view had no size yet.
        calculate(f);
        points.add(f);
        textView.setText(String.valueOf(flags.size()));

        content.addView(textView, params);


    }

    // Scales a touch point from view coordinates to the image's own size.
    private void calculate(FontPoints f) {
        int yHeight = ivVerification.getHeight();
        int xWidth = ivVerification.getWidth();

        // Before layout the view has zero size; the point then keeps its raw view coordinates
        // instead of dividing by zero.
        if (yHeight == 0 || xWidth == 0) return;
        double x = f.getX();

        // Example: a 300 px wide view showing a 600 px wide image maps x = 150 to 150 / 300 * 600
        // = 300; the cast to int drops any fraction.
        double x1 = x / xWidth * baseWidth;

        double y = f.getY();
        double y1 = y / yHeight * baseHeight;
        f.setY((int) y1);
        f.setX((int) x1);


    }

    /**
     * Markers are cleared at once, before the request, so stale taps never pair with the new
     * challenge.
     */
    private void refreshCode() {

        for (View view : flags) {
            content.removeView(view);
        }
        flags.clear();
        points.clear();


        // Requests a fresh challenge for the same phone and country, with refresh set and an empty
        // image code.
        CanOkHttp.getInstance().url(Api.getUrlByinterfaceapi("sendsms")).setCacheType(0).setTag(context)

                .addHeader("x-bundle-id", "com.daltavex.allfree").add("mobile", phone).add("service", "qmmh").add("countryCode", countryCode).add("imgCode", "").add("refresh", "1")
                .post()
                .setCallBack(new CanSimpleCallBack() {
                    @Override
                    public void onResponse(final Object result) {
                        super.onResponse(result);

                        // Skips all UI work once the owning activity is finishing, and otherwise
                        // posts the view updates to the UI thread.
                        if (context == null || context.isFinishing()) {
                            return;
                        }
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ResultBean resultBean = null;
                                try {
                                    resultBean = JSON.parseObject(result.toString(), ResultBean.class, Feature.InitStringFieldAsEmpty);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (resultBean == null) {
                                    showImageFailed();
                                    return;
                                }
                                // Only status 1031 carries a new challenge in data; any other
                                // status, an unparsable body or a failed request leaves the error
                                // text showing.
                                if (resultBean.getStatus() == 1031) {
                                    VerificationBean verificationBean = null;
                                    try {
                                        verificationBean = JSON.parseObject(resultBean.getData(), VerificationBean.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (verificationBean == null) {
                                        showImageFailed();
                                        return;
                                    }
                                    mVerificationBean = verificationBean;
                                    showImage();
                                } else {
                                    showImageFailed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, final String errorCodeMsg) {
                        super.onFailure(statusCode, errorCode, errorCodeMsg);

                        if (context == null || context.isFinishing()) {
                            return;
                        }
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showImageFailed();
                            }
                        });

                    }
                });


    }

    /**
     * Rounds to the nearest pixel: 14 dp at density 2.75 gives 38.5 + 0.5 = 39.
     */
    private int dp2Px(int dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Without a callback, confirm just closes the dialog and the dismiss listener does nothing.
     */
    public void setVerifyCallback(VerificationCallBack verifyCallback) {
        this.verifyVallback = verifyCallback;
    }


}
