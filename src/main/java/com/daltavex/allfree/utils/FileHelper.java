package com.daltavex.allfree.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * 文件、目录与存储空间工具
 */
public class FileHelper {

    private static volatile FileHelper instance;

    /** getFolderAvailableSizeByTime re-reads the free space at most this often per path. */
    private static final long AVAILABLE_SIZE_INTERVAL = 5000L;

    private String lastSizePath;
    private long lastSizeTime;
    private long lastSize;

    public static FileHelper getInstance() {
        if (instance == null) {
            synchronized (FileHelper.class) {
                if (instance == null) {
                    instance = new FileHelper();
                }
            }
        }
        return instance;
    }

    private FileHelper() {
    }

    /**
     * A size in bytes for display: 512B, 12.5KB, 3.20MB, 1.05GB.
     */
    public String byteToMB(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.getDefault(), "%.2fGB", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.getDefault(), "%.2fMB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.getDefault(), "%.1fKB", (float) size / kb);
        }
        return Math.max(size, 0) + "B";
    }

    /** Deletes a file, or a folder with everything in it. */
    public void delFileOrDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursively(new File(path));
    }

    /** Deletes a folder with everything in it. */
    public void delFolder(String folderPath) {
        delFileOrDir(folderPath);
    }

    private boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /** Total size in bytes of a file or of everything in a folder; 0 for null. */
    public long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** Free bytes on the storage holding path; 0 when it cannot be read. */
    public long getFolderAvailableSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            File file = new File(path);
            while (file != null && !file.exists()) {
                file = file.getParentFile();
            }
            if (file == null) {
                return 0;
            }
            StatFs statFs = new StatFs(file.getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Like getFolderAvailableSize, but a value read less than 5 seconds ago for the same path is
     * reused (called for every downloaded picture).
     */
    public synchronized long getFolderAvailableSizeByTime(String path) {
        long now = System.currentTimeMillis();
        if (path != null && path.equals(lastSizePath) && now - lastSizeTime < AVAILABLE_SIZE_INTERVAL && now >= lastSizeTime) {
            return lastSize;
        }
        lastSize = getFolderAvailableSize(path);
        lastSizePath = path;
        lastSizeTime = now;
        return lastSize;
    }

    /** The primary shared storage when it is mounted, else null. */
    @SuppressWarnings("deprecation")
    public File getExternalStoreFile() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return Environment.getExternalStorageDirectory();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
