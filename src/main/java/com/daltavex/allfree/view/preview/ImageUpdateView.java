package com.daltavex.allfree.view.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * SimpleDraweeView that takes the shape of the picture it loaded: after update(width, height) its
 * height follows its width in the picture's ratio.
 */
public class ImageUpdateView extends SimpleDraweeView {

    public ImageUpdateView(Context context) {
        super(context);
    }

    public ImageUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageUpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageUpdateView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * Sizes the view to the loaded picture; non-positive sizes are ignored.
     */
    public void update(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        setAspectRatio(width / (float) height);
    }
}
