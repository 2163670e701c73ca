/*
 * Static helpers for the image picker: grid cell width, dp-to-px and system bar sizes, selection
 * badge styling, EXIF reads and Fresco image loading. The setDraweeImage overloads fill in
 * defaults (a null string becomes empty, no callback, animation allowed) and all end in the Uri
 * version, which builds a resized request and reports the final size through OnUpdateImageView.
 * The status bar height is worked out once by reflection and kept in a static field, so later
 * calls reuse it once it is positive.
 */
package com.daltavex.allfree.view.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.utils.screen.ScreenAdaptUtil;

import java.io.IOException;
import java.lang.reflect.Field;

public class ImagePickerUtils {
    /** 1.独立屏幕尺寸计算每个条目宽高（这里以3列为例）,列间距2dp */
    public static int getImageItemWidth(Activity activity) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenDensity = activity.getResources().getDisplayMetrics().densityDpi;
        // Screen width divided by densityDpi is the width in whole inches, with at least 3
        // columns; e.g. 1080 px at 480 dpi gives 2, raised to 3, a 6 px gap at density 3.0, and
        // (1080 - 6*2)/3 = 356 px per cell.
        int cols = screenWidth / screenDensity;
        if(cols < 3) cols = 3;
        // The 2dp column gap in pixels, truncated toward zero.
        int densityDp = (int) (2 * activity.getResources().getDisplayMetrics().density);
        int width = (screenWidth - densityDp * (cols - 1)) / cols;
        return width;
    }

    /** 2.检查是否已存在SD卡 */
    public static boolean existSDCard() { return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); }

    /** 3.获取屏幕的参数 */
    public static DisplayMetrics getScreenPix(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills a new object from the default display rather than reading the activity's
        // resources.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /** 4.根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /** 5.是否有虚拟导航栏  */
    public static boolean hasVirtualNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        // On API 17+ the full physical size (getRealMetrics) is compared with the app's usable
        // size (getMetrics); a gap in either dimension counts as a bar, e.g. real 1080x2340
        // against usable 1080x2214 gives true.
        if(Build.VERSION.SDK_INT >= 17){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics activityDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(activityDisplayMetrics);

            int activityHeight = activityDisplayMetrics.heightPixels;
            int activityWidth  = activityDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int screenHeight = displayMetrics.heightPixels;
            int screenWidth  = displayMetrics.widthPixels;
            if( (activityWidth - screenWidth) > 0 || (activityHeight - screenHeight) >0 ){
                hasNavigationBar = true;
            }
        }else{
            // Below API 14 a bar is always reported; on 14 to 16 one is assumed only when the
            // device has neither a permanent menu key nor a back key.
            if(Build.VERSION.SDK_INT < 14){
                hasNavigationBar = true;
            }else {
                boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                if(hasMenuKey || hasBackKey){
                    hasNavigationBar = false;
                }else {
                    hasNavigationBar = true;
                }
            }
        }
        return hasNavigationBar;
    }

    /** 6.获取虚拟导航栏高度  */
    public static int getNavigationBarHeight(Context context) {
        // getIdentifier returns 0 when the framework dimen is absent, which yields 0 here; the
        // dimen is returned whether or not a bar is actually shown.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if(resourceId > 0){
            return context.getResources().getDimensionPixelSize(resourceId);
        }else {
            return 0;
        }
    }

    /** 6.根据计算规则计算选中的标记  */
    public static boolean setViewChecked(TextView check, int order) {
        // A positive order means selected, so the number is shown on the filled circle; zero or
        // less clears the text. The return value lets callers keep a checked flag in step with the
        // badge.
        if(order > 0) {
            check.setText(String.valueOf(order));
            check.setBackgroundResource(R.drawable.shape_image_picker_checked_circle_bg);
            return true;
        }else {
            check.setText("");
            check.setBackgroundResource(R.drawable.shape_image_picker_check_circle_bg);
            return false;
        }
    }

    /** 6.根据计算规则计算选中的标记  */
    public static void setViewChecked(TextView check, boolean checked, int order) {
        // Here the caller decides the state, so the order is shown as given, even when it is 0.
        if(checked) {
            check.setText(String.valueOf(order));
            check.setBackgroundResource(R.drawable.shape_image_picker_checked_circle_bg);
        }else {
            check.setText("");
            check.setBackgroundResource(R.drawable.shape_image_picker_check_circle_bg);
        }
    }

    /** 7.根据旋转角度  */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag defaults to normal; mirrored or transposed orientations also fall to
            // the default, so they give 0, as does an unreadable file.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90    : degree = 90;  break;
                case ExifInterface.ORIENTATION_ROTATE_180   : degree = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270   : degree = 270; break;
                default:break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static void setDraweeImage(SimpleDraweeView draweeView, String path) {
        // Sizes of 0 make the full overload fall back to a 100dp square.
        setDraweeImage(draweeView, path, 0, 0);
    }

    public static void setDraweeImage(SimpleDraweeView draweeView, String uri, int reqWidth, int reqHeight) {
        setDraweeImage(draweeView, uri, reqWidth, reqHeight, null);
    }

    public static void setDraweeImage(SimpleDraweeView draweeView, String uri, int reqWidth, int reqHeight, boolean forceStaticImage) {
        // Turns null into an empty string so that Uri.parse is never given null.
        if(uri == null) uri = "";
        setDraweeImage(draweeView, Uri.parse(uri), reqWidth, reqHeight, null, forceStaticImage);
    }

    public static void setDraweeImage(SimpleDraweeView draweeView, String uri, int reqWidth, int reqHeight, OnUpdateImageView updateImageView) {
        if(uri == null) uri = "";
        setDraweeImage(draweeView, Uri.parse(uri), reqWidth, reqHeight, updateImageView, false);
    }

    public static void setDraweeImage(SimpleDraweeView draweeView, String uri, int reqWidth, int reqHeight, OnUpdateImageView updateImageView, boolean forceStaticImage) {
        if(uri == null) uri = "";
        setDraweeImage(draweeView, Uri.parse(uri), reqWidth, reqHeight, updateImageView, forceStaticImage);
    }

    public static void setDraweeImage(SimpleDraweeView draweeView, Uri uri, final int reqWidth, final int reqHeight, final OnUpdateImageView updateImageView, boolean forceStaticImage) {
        try {
            // Non-positive sizes fall back to 100dp, converted with the application context held
            // in App.INSTANCE.
            int w = reqWidth > 0 ? reqWidth : dp2px(App.INSTANCE, 100F);
            int h = reqHeight > 0 ? reqHeight : dp2px(App.INSTANCE, 100F);
            final ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
            if (forceStaticImage) {
                //设置强制静态图
                builder.setImageDecodeOptions(ImageDecodeOptions.newBuilder()
                        .setForceStaticImage(true).build());
            }
            // Resize options let Fresco decode at about the target size, and the request is sent
            // to its small-image cache.
            final ImageRequest request = builder.setResizeOptions(new ResizeOptions(w, h))
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .build();

            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            // Animated images play only when no static frame is forced.
            controllerBuilder.setAutoPlayAnimations(!forceStaticImage);
            controllerBuilder.setImageRequest(request);
            // Passing the view's current controller lets Fresco reuse it instead of building one
            // from scratch.
            controllerBuilder.setOldController(draweeView.getController());
            controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // With no image info the callback is skipped, so callers get no size.
                    if(imageInfo == null) return;
                    if(updateImageView != null) {
                        updateImageView.update(imageInfo.getWidth(), imageInfo.getHeight(), true);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    if(updateImageView != null) {
                        // Failure reports a fixed 200x200 with success false, so callers can still
                        // size a placeholder.
                        updateImageView.update(200, 200, false);
                    }
                }
            });
            // Any error above is printed and swallowed, and the view keeps whatever controller it
            // had.
            draweeView.setController(controllerBuilder.build());
        } catch (Throwable e) { e.printStackTrace(); }
    }

    public static void hideSoftInput(Activity activity) {
        if(activity == null) return;
        try {
            // peekDecorView does not create the decor; both it and its window token must exist
            // before the keyboard can be hidden.
            View view = activity.getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Cached pixel height; 0 means not yet computed, so a failed lookup is retried on every call.
     */
    private static int statusBarHeight;

    public static int getStatusBarHeight() {
        if(statusBarHeight > 0) return statusBarHeight;
        int tmp = 0;
        float density_tmp = 0.0F;
        try {
            // Reads the resource id of the framework's internal status_bar_height dimen by
            // reflection, parses it as an int, then resolves it to pixels with the application
            // resources.
            Class<?> rStyleables = Class.forName("com.android.internal.R$dimen");
            Object obj = rStyleables.newInstance();
            Field field = rStyleables.getField("status_bar_height");
            String fieldValue = field.get(obj).toString();
            tmp = Integer.parseInt(fieldValue);
            tmp = App.INSTANCE.getApplicationContext().getResources().getDimensionPixelSize(tmp);
            // Rescales by ScreenAdaptUtil's non-compat density over the current density, e.g. 72
            // px with 2.75 / 3.0 gives 66. If anything throws before this line, the factor stays 0
            // and the result is 0.
            density_tmp = ScreenAdaptUtil.getsNonCompatDensity() / App.INSTANCE.getApplicationContext().getResources().getDisplayMetrics().density;

        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        // The product is truncated, not rounded.
        statusBarHeight = (int) (tmp * density_tmp);
        return statusBarHeight;
    }

    /**
     * Receives the decoded width and height, or the 200x200 fallback with success false.
     */
    public interface OnUpdateImageView {
        void update(int width, int height, boolean success);
    }

    public static boolean isPortrait(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // TAG_IMAGE_LENGTH holds the height. A missing tag makes parseInt throw, which is
            // caught and gives false, as does a square image.
            String h = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String w = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            return Integer.parseInt(h) > Integer.parseInt(w);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
