/*
 * Keeps one shared picker state: option fields with defaults, an ordered selection list and the
 * selection listeners. The instance is made on the first getInstance call and then kept, so
 * options and selection carry over between uses until they are changed or cleared.
 * addSelectedImageItem updates the list and then calls each registered listener, which keeps every
 * screen showing the selection in step. Items are matched with ImageItem.equals, so two items with
 * the same path count as one picture.
 */
package com.daltavex.allfree.view.imagepicker;

import com.daltavex.allfree.view.imagepicker.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings and selection of the picture picker, shared by its screens. Callers set the mode
 * before starting ImageGridActivity; the picked items come back under EXTRA_RESULT_ITEMS with
 * result code RESULT_CODE_ITEMS, or with RESULT_OK after a crop into cropSaveFile.
 */
public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    public interface OnImageSelectedListener {
        void onImageSelected(int position, ImageItem item, boolean isAdd);
    }

    /**
     * Created lazily by getInstance, which is synchronized so two threads racing on the first call
     * cannot create two instances.
     */
    private static ImagePicker sInstance;

    private boolean multiMode = true;
    private boolean crop = true;
    private boolean showCamera = true;
    /**
     * Nothing in this class compares this limit with the selection size.
     */
    private int selectLimit = 9;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private int outPutX = 800;
    private int outPutY = 800;
    private File cropSaveFile;
    private final ArrayList<ImageItem> mSelectedImages = new ArrayList<>();
    private final List<OnImageSelectedListener> mListeners = new ArrayList<>();

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public File getCropSaveFile() {
        return cropSaveFile;
    }

    public void setCropSaveFile(File cropSaveFile) {
        this.cropSaveFile = cropSaveFile;
    }

    /**
     * Returns the live list, not a copy, so edits made through it change the selection without any
     * listener being called.
     */
    public ArrayList<ImageItem> getSelectedImages() {
        return mSelectedImages;
    }

    public int getSelectImageCount() {
        return mSelectedImages.size();
    }

    public boolean isSelect(ImageItem item) {
        return mSelectedImages.contains(item);
    }

    /**
     * 1-based place of item in the selection, 0 when it is not selected.
     */
    public int getSelectImageOrder(ImageItem item) {
        // indexOf gives -1 for an item not in the list, so -1 + 1 = 0; the first item added has
        // index 0 and so order 1.
        return mSelectedImages.indexOf(item) + 1;
    }

    /**
     * Adds item to, or removes it from, the selection and tells the listeners.
     */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        if (item == null) {
            return;
        }
        if (isAdd) {
            // The contains check keeps each picture in the list at most once, even when it is
            // added again.
            if (!mSelectedImages.contains(item)) {
                mSelectedImages.add(item);
            }
        } else {
            // Removing an item that is not selected changes nothing, yet the listeners below are
            // still called.
            mSelectedImages.remove(item);
        }
        // Loops over a copy so a listener that adds or removes listeners during its callback does
        // not end the loop with a ConcurrentModificationException.
        for (OnImageSelectedListener listener : new ArrayList<>(mListeners)) {
            listener.onImageSelected(position, item, isAdd);
        }
    }

    /**
     * Unlike addSelectedImageItem, clearing calls no listener.
     */
    public void clearSelectedImages() {
        mSelectedImages.clear();
    }

    public void addOnImageSelectedListener(OnImageSelectedListener listener) {
        // Null and repeated registrations are ignored, so one listener gets at most one call per
        // change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * The shared instance holds each listener until it is removed here.
     */
    public void removeOnImageSelectedListener(OnImageSelectedListener listener) {
        mListeners.remove(listener);
    }
}
