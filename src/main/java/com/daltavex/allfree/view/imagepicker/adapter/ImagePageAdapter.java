/*
 * Creates one SubsamplingScaleImageView per page when the pager asks, loads the item's path into
 * it, adds it to the container and returns the view itself as the page key. Because the key is the
 * view, isViewFromObject compares by identity and destroyItem removes that same view.
 * getItemPosition answers POSITION_NONE, so after notifyDataSetChanged the pager drops and
 * rebuilds each page instead of keeping stale ones.
 */
package com.daltavex.allfree.view.imagepicker.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.daltavex.allfree.view.imagepicker.model.ImageItem;
import com.daltavex.allfree.view.preview.subsampling.ImageSource;
import com.daltavex.allfree.view.preview.subsampling.SubsamplingScaleImageView;

import java.util.ArrayList;

/**
 * Pages of the picture preview: one zoomable picture per item. A tap on a picture goes to the
 * click listener.
 */
public class ImagePageAdapter extends PagerAdapter {

    private final Activity mActivity;
    private final ArrayList<ImageItem> mImages;
    private View.OnClickListener mOnClickListener;

    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.mActivity = activity;
        // A null list becomes an empty one so getCount returns 0; otherwise the caller's list
        // itself is held.
        this.mImages = images == null ? new ArrayList<ImageItem>() : images;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SubsamplingScaleImageView view = new SubsamplingScaleImageView(mActivity);
        view.setCanScale(true);
        view.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        String path = mImages.get(position).path;
        // A null path leaves the page empty instead of passing null to ImageSource.uri.
        if (path != null) {
            view.setImage(ImageSource.uri(path));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the pages were built still
                // gets the taps.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
