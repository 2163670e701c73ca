package com.daltavex.allfree.view.imagepicker.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands large data (such as the picture list of a folder) between picker screens without putting
 * it in an intent.
 */
public class DataHolder {

    public static final String DH_CURRENT_IMAGE_FOLDER_ITEMS = "dh_current_image_folder_items";

    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> data = new HashMap<>();

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void save(String id, Object object) {
        data.put(id, object);
    }

    public synchronized Object retrieve(String id) {
        return data.get(id);
    }
}
