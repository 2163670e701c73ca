package com.daltavex.allfree.view.preview.subsampling;

import android.net.Uri;

/**
 * Where SubsamplingScaleImageView reads a picture from: a file path, a file:// or content:// uri.
 */
public final class ImageSource {

    private final Uri uri;
    private boolean tile = true;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    /**
     * A plain path is taken as a file.
     */
    public static ImageSource uri(String uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        if (!uri.contains("://")) {
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            uri = "file:///" + uri;
        }
        return new ImageSource(Uri.parse(uri));
    }

    public static ImageSource uri(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageSource(uri);
    }

    /**
     * Loads the picture in one piece at a reduced size instead of allowing a larger decode.
     */
    public ImageSource tilingDisabled() {
        this.tile = false;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean getTile() {
        return tile;
    }
}
