/*
 * Full-screen pager preview of picker images, where the user can toggle selection of the current
 * page within the picker's limit. Items come from an intent extra when extra_from_items is set,
 * otherwise from DataHolder under "dh_current_image_folder_items". Selection state lives in the
 * ImagePicker singleton: the activity registers as a listener in initView to keep the OK button
 * label current and unregisters in onDestroy. OK and back both just finish.
 */
package com.daltavex.allfree.view.imagepicker;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.daltavex.allfree.R;
import com.daltavex.allfree.view.imagepicker.adapter.ImagePageAdapter;
import com.daltavex.allfree.view.imagepicker.model.DataHolder;
import com.daltavex.allfree.view.imagepicker.model.ImageItem;
import com.daltavex.allfree.view.statusbar.StatusBarFontHelper;

import java.util.ArrayList;

import org.kodein.di.KodeinTrigger;

public class ImagePreviewActivity extends ImageBaseActivity implements ImagePicker.OnImageSelectedListener, View.OnClickListener {

    protected ViewPager mViewPager;

    protected View content;
    protected ImagePicker imagePicker;
    protected ImagePageAdapter mAdapter;

    protected int mCurrentPosition = 0;

    protected boolean isFromItems = false;

    protected ArrayList<ImageItem> mImageItems;                  //预览的图片集合

    protected ArrayList<ImageItem> selectedImages;               //选中的图片集合

    private RelativeLayout rlTop;

    private TextView mBtnOk;                                    //确认图片的选择

    private TextView mCbCheck;                                  //是否选中当前图片的CheckBox

    private boolean isChecked;                                  //是否选中当前图片

    private boolean isOrigin;

    public static final String ISORIGIN = "isOrigin";                //是否选择原图

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Index into mImageItems; a value outside the list makes the get call further down throw.
        mCurrentPosition = getIntent().getIntExtra("selected_image_position", 0);
        isFromItems = getIntent().getBooleanExtra("extra_from_items",false);
        if(isFromItems){
            mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
        }else {
            mImageItems = (ArrayList<ImageItem>) DataHolder.getInstance().retrieve("dh_current_image_folder_items");
        }
        imagePicker = ImagePicker.getInstance();
        selectedImages = imagePicker.getSelectedImages();

        content = findViewById(R.id.content);
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        // On API 19+ the top bar is pushed below the status bar; the cast requires rlTop's parent
        // to be a LinearLayout.
        if(Build.VERSION.SDK_INT >= 19) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlTop.getLayoutParams();
            layoutParams.topMargin = ImagePickerUtils.getStatusBarHeight();
            rlTop.setLayoutParams(layoutParams);
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mAdapter = new ImagePageAdapter(this, mImageItems);
        mAdapter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onImageSingleTap();
            }
        });

        mViewPager.setAdapter(mAdapter);
        // false jumps straight to the start page without a scroll animation.
        mViewPager.setCurrentItem(mCurrentPosition, false);

        isOrigin = getIntent().getBooleanExtra(ISORIGIN, false);

        imagePicker.addOnImageSelectedListener(this);
        mBtnOk = (TextView) findViewById(R.id.btn_ok);
        mBtnOk.setVisibility(View.VISIBLE);
        mBtnOk.setOnClickListener(this);
        mCbCheck = (TextView) findViewById(R.id.cb_check);

        // Called directly to set the OK button's first label; onImageSelected ignores its
        // arguments.
        onImageSelected(0, null, false);

        ImageItem item = mImageItems.get(mCurrentPosition);
        imagePicker.isSelect(item);
        // isChecked mirrors the badge and decides whether the next tap adds or removes.
        isChecked = ImagePickerUtils.setViewChecked(mCbCheck, imagePicker.getSelectImageOrder(item));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Every page change redraws the badge from the picker's order for that item.
                mCurrentPosition = i;
                ImageItem item = mImageItems.get(mCurrentPosition);
                isChecked = ImagePickerUtils.setViewChecked(mCbCheck, imagePicker.getSelectImageOrder(item));
            }
        });

        mCbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageItem imageItem = mImageItems.get(mCurrentPosition);
                int selectLimit = imagePicker.getSelectLimit();
                // Only adding is blocked at the limit; unchecking is always allowed. E.g. with
                // limit 9 and 9 selected, tapping an unchecked image only shows the toast.
                if (!isChecked && selectedImages.size() >= selectLimit) {
                    Toast.makeText(ImagePreviewActivity.this, getString(R.string.ip_select_limit, selectLimit), Toast.LENGTH_SHORT).show();
                } else {
                    // !isChecked is the add flag. The badge is redrawn from the picker's updated
                    // order before the local flag flips.
                    imagePicker.addSelectedImageItem(mCurrentPosition, imageItem, !isChecked);
                    ImagePickerUtils.setViewChecked(mCbCheck, imagePicker.getSelectImageOrder(imageItem));
                    isChecked = !isChecked;
                }
            }
        });
    }

    @Override
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {
        // Shows count and limit while anything is selected, otherwise the plain complete text.
        if(imagePicker.getSelectImageCount() > 0) {
            mBtnOk.setText(getString(R.string.ip_select_complete, imagePicker.getSelectImageCount(), imagePicker.getSelectLimit()));

        }else {
            mBtnOk.setText(getString(R.string.ip_complete));
        }
    }

    /**
     * Empty hook for subclasses, run when the adapter reports a single tap on an image.
     */
    public void onImageSingleTap() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Falls through, so OK and back both just close the preview.
            case R.id.btn_ok :
            case R.id.btn_back :
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override protected void onDestroy() {
        // Unregisters before super so the singleton picker no longer references this destroyed
        // activity.
        imagePicker.removeOnImageSelectedListener(this);
        super.onDestroy();
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarFontHelper.initStatusBarMode(context, false);
    }

    @Override
    public KodeinTrigger getKodeinTrigger() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    public boolean isThemeMain() {
        return true;
    }
}
