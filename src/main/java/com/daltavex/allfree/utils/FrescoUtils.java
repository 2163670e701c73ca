/*
 * Finds writable storage locations and chooses the folder used as the image disk cache.
 * getCardList fills the static cardList once through getStoragePath, which lists mounted volumes
 * through StorageManager methods reached by reflection. For each writable volume, or for an app
 * folder on that volume, addSDCardChoose wraps a ".qmmh" subfolder in a bean. getCurrentDiskFile
 * prefers the path saved in SetConfigBean; otherwise it picks a bean from the list and saves that
 * choice. getDownLoadList builds its own cached list of ".qmmh" folders, and nothing here resets
 * either static list to null.
 */
package com.daltavex.allfree.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.model.SDCardChooseBean;
import com.daltavex.allfree.model.SetConfigBean;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrescoUtils {

    /**
     * Shared by getCardList and updateCardList, so updateCardList changes the same bean objects
     * that getCardList callers already hold.
     */
    private static ArrayList<SDCardChooseBean> cardList;
    /**
     * Built on the first call to getDownLoadList and returned unchanged after that, even if
     * volumes are mounted or removed later.
     */
    private static ArrayList<SDCardChooseBean> downLoadList;

    public static File getCurrentDiskFile(Context context) {
        return getCurrentDiskFile(context, getCardList(context));
    }

    /**
     * With a null or empty list, the private "cache_image" file under the app's files folder is
     * used and saved. Otherwise a non-empty saved path is returned as it is, without checking that
     * it still exists or is still in the list.
     */
    public static File getCurrentDiskFile(Context context, ArrayList<SDCardChooseBean> cardList) {
        File cacheFile = null;
        KLog.e(JSON.toJSONString(cardList));
        if (cardList == null || cardList.isEmpty()) {
            cacheFile = context.getFileStreamPath("cache_image");
            SetConfigBean.putCacheCustomPath(context, cacheFile.getAbsolutePath());
            return cacheFile;
        }

        String lastUsePath = SetConfigBean.getCacheCustomPath(context);
        if (!TextUtils.isEmpty(lastUsePath)) {
            try {
                cacheFile = new File(lastUsePath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (cacheFile == null) {
            SDCardChooseBean default_card = null;
            int len = cardList.size();
            // Picks the first bean marked isPhoneExt, or else the last bean. Example: [sd1, phone,
            // sd2] gives phone, and [sd1, sd2] gives sd2.
            for (int i = 0; i < len; i++) {
                SDCardChooseBean cardChooseBean = cardList.get(i);
                if (cardChooseBean.isPhoneExt) {
                    default_card = cardChooseBean;
                    break;
                }
                // This is true only on the final pass, so the last bean is used only when no phone
                // bean came before it.
                if (i >= len - 1) {
                    default_card = cardChooseBean;
                }
            }

            if (default_card != null) {
                cacheFile = new File(default_card.path);
                // Saving the path means the next call takes the saved-path branch and returns this
                // same folder.
                SetConfigBean.putCacheCustomPath(context, cacheFile.getAbsolutePath());
            }
        }
        return cacheFile;
    }

    /**
     * 获取磁盘列表
     */
    public static ArrayList<SDCardChooseBean> getCardList(Context context) {
        if (cardList == null) {
            cardList = getStoragePath(context);
        }
        return cardList;
    }

    /**
     * Recomputes sizeStr from each bean's ".qmmh" folder, while addSDCardChoose first measured the
     * volume root.
     */
    public static ArrayList<SDCardChooseBean> updateCardList(Context context) {
        if (cardList == null) {
            cardList = getStoragePath(context);
        }

        if (cardList != null && !cardList.isEmpty()) {
            for (SDCardChooseBean cardChooseBean : cardList) {
                long availableSize = FileHelper.getInstance().getFolderAvailableSize(cardChooseBean.path);
                cardChooseBean.sizeStr = FileHelper.getInstance().byteToMB(availableSize);
            }
        }
        return cardList;
    }

    public static ArrayList<SDCardChooseBean> getDownLoadList(Context context) {
        if (downLoadList == null) {
            downLoadList = new ArrayList<>();

            // Each bean here gets only a path, so title, sizeStr and isPhoneExt keep their default
            // values.
            String huangjinTag = ".qmmh";
            ArrayList<String> storageRootPath = getStorageRootPath(context);
            if (storageRootPath != null && !storageRootPath.isEmpty()) {

                for (String path : storageRootPath) {
                    File file = new File(new File(path), huangjinTag);
                    // The result of mkdirs is ignored, so the folder is added to the list even if
                    // it could not be created.
                    file.mkdirs();
                    SDCardChooseBean cardChooseBean = new SDCardChooseBean();
                    cardChooseBean.path = file.getAbsolutePath();
                    downLoadList.add(cardChooseBean);
                }
            }

            // Volume roots are added first and app download folders second, so one volume can
            // appear in both forms. Entries in this array can be null for volumes that are not
            // available.
            File[] externalDirs = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOWNLOADS);
            if (externalDirs != null && externalDirs.length > 0) {
                for (File dir : externalDirs) {
                    if (dir != null) {
                        File file = new File(dir, huangjinTag);
                        file.mkdirs();
                        SDCardChooseBean cardChooseBean = new SDCardChooseBean();
                        cardChooseBean.path = file.getAbsolutePath();
                        downLoadList.add(cardChooseBean);
                    }
                }
            }

        }
        return downLoadList;
    }

    /**
     * 获取多磁盘路径
     */
    public static ArrayList<String> getStorageRootPath(Context context) {
        // getVolumePaths and getVolumeState are reached by reflection. Any failure is caught, and
        // the paths collected so far are returned, which may be an empty list.
        ArrayList<String> pathLists = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] paths;
        String path;
        try {
            paths = (String[]) storageManager.getClass().getMethod("getVolumePaths").invoke(storageManager);
            for (String pathStr : paths) {
                path = (String) storageManager.getClass().getMethod("getVolumeState", String.class)
                        .invoke(storageManager, pathStr);
                // Only volumes in the MEDIA_MOUNTED state are kept, so read-only mounts are left
                // out.
                if (Environment.MEDIA_MOUNTED.equals(path)) {
                    pathLists.add(pathStr);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return pathLists;
    }

    /**
     * 获取多磁盘
     */
    private static ArrayList<SDCardChooseBean> getStoragePath(Context context) {
        // externalStoreFile marks which volume counts as phone memory. A volume is added as soon
        // as it is found to be writable.
        ArrayList<SDCardChooseBean> storagePathLists = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String path;
        String[] paths;
        File externalStoreFile = FileHelper.getInstance().getExternalStoreFile();
        try {
            paths = (String[]) storageManager.getClass().getMethod("getVolumePaths").invoke(storageManager);
            File targetFile;
            for (String pathStr : paths) {
                path = (String) storageManager.getClass().getMethod("getVolumeState", String.class)
                        .invoke(storageManager, pathStr);
                if (Environment.MEDIA_MOUNTED.equals(path)) {
                    targetFile = new File(pathStr);
                    // The primary volume is added with isPhoneExt true only if it is writable; if
                    // it is not, it is skipped with no fallback.
                    if (externalStoreFile != null && externalStoreFile.getAbsolutePath().equals(targetFile.getAbsolutePath())) {
                        if (Utils.INSTANCE.isWritableNormalOrSaf(targetFile)) {
                            addSDCardChoose(storagePathLists, pathStr, targetFile, true);
                        }
                    } else {
                        if (Utils.INSTANCE.isWritableNormalOrSaf(targetFile)) {
                            addSDCardChoose(storagePathLists, pathStr, targetFile, false);
                        } else {
                            // For another volume whose root cannot be written, the code looks for
                            // this app's own download folder on that volume instead.
                            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOWNLOADS);

                            File targetDir = null;
                            File defaultDir = null;
                            // targetDir is the first folder under this volume's root. defaultDir
                            // is the last non-null folder seen before any match. Example:
                            // [/storage/emulated/0/Android/data/x/files/Download, null] for volume
                            // /storage/ABCD gives no match, and defaultDir is the emulated one.
                            for (File dir : externalFilesDirs) {
                                if (dir != null) {
                                    if (dir.getAbsolutePath().startsWith(pathStr)) {
                                        targetDir = dir;
                                        break;
                                    }
                                    defaultDir = dir;
                                }
                            }

                            // No app dir on this volume: mirror the app dir's relative path onto it
                            if (targetDir == null && defaultDir != null) {
                                KLog.e("#############" + defaultDir.getAbsolutePath());
                                // Example: primary /storage/emulated/0 and defaultDir
                                // /storage/emulated/0/Android/data/x/files/Download give the
                                // relative part /Android/data/x/files/Download, so targetDir
                                // becomes /storage/ABCD/Android/data/x/files/Download.
                                if (externalStoreFile != null && defaultDir.getAbsolutePath().startsWith(externalStoreFile.getAbsolutePath())) {
                                    targetDir = new File(targetFile, defaultDir.getAbsolutePath().replace(externalStoreFile.getAbsolutePath(), ""));
                                    targetDir.mkdirs();
                                    KLog.e("#############" + targetDir);
                                }
                            }

                            // The volume is added only when its root or the mirrored folder is
                            // writable; otherwise it is left out of the list.
                            if (targetDir != null && Utils.INSTANCE.isWritableNormalOrSaf(targetDir)) {
                                addSDCardChoose(storagePathLists, pathStr, targetDir, false);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // On any failure, the partial list is replaced by the writable primary volume alone.
            // If that volume cannot be written, the partial list is kept.
            if (externalStoreFile != null && Utils.INSTANCE.isWritableNormalOrSaf(externalStoreFile)) {
                storagePathLists.clear();
                addSDCardChoose(storagePathLists, externalStoreFile.getAbsolutePath(), externalStoreFile, true);
            }
        }
        return storagePathLists;
    }

    /**
     * Creates ".qmmh" under targetFile and stores that folder as the path. Free space is measured
     * on pathStr, the volume root, and the title is chosen from isPhoneExt.
     */
    private static void addSDCardChoose(List<SDCardChooseBean> storagePathLists, String pathStr, File targetFile, boolean isPhoneExt) {
        String huangjinTag = ".qmmh";
        File file = new File(targetFile, huangjinTag);
        file.mkdirs();
        SDCardChooseBean cardChooseBean = new SDCardChooseBean();
        cardChooseBean.path = file.getAbsolutePath();
        long availableSize = FileHelper.getInstance().getFolderAvailableSize(pathStr);
        cardChooseBean.isPhoneExt = isPhoneExt;
        cardChooseBean.title = isPhoneExt ? "手机内存" : "存储卡";
        cardChooseBean.sizeStr = FileHelper.getInstance().byteToMB(availableSize);
        storagePathLists.add(cardChooseBean);
    }
}
