package com.daltavex.allfree.view.imagepicker.model;

import java.io.Serializable;

/**
 * A picture on the device, by file path. Two items are the same picture when their paths match.
 */
public class ImageItem implements Serializable {
    public String path;
    public String name;
    public long addTime;

    public ImageItem() {
    }

    public ImageItem(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;
        ImageItem other = (ImageItem) o;
        return path != null && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
