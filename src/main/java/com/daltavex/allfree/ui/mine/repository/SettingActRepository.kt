/*
 * Reports and clears the app's cache size. getCacheSize measures the cache folder through
 * FileHelper and falls back to Fresco's small-image disk cache if measuring throws. clearCache
 * empties that image cache, deletes the folder, then measures again. Both clamp negative sizes to
 * 0.
 */
package com.daltavex.allfree.ui.mine.repository

import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.daltavex.allfree.App
import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.utils.FileHelper

class SettingActRepository:BaseRepository() {

    /**获取缓存大小**/
    suspend fun getCacheSize():Long?{
        var length:Long = 0
        try {
            length = FileHelper.getInstance().getFolderSize(Utils.getCacheDir(App.INSTANCE))
        }catch (e:Throwable){
            e.printStackTrace()
            // The fallback counts only the small-image disk cache, not the whole folder.
            length = ImagePipelineFactory.getInstance().smallImageFileCache.size
        }
        // A negative measurement such as -1 is reported as 0.
        return if(length <0) 0 else length
    }

    /**清除缓存**/
    suspend fun clearCache():Long?{
        ImagePipelineFactory.getInstance()?.smallImageFileCache?.clearAll()
        try {
            FileHelper.getInstance().delFolder(Utils.getCacheDir(App.INSTANCE)?.absolutePath)
        }catch (e:Throwable){ e.printStackTrace()}
        var length:Long = 0
        try {
            // The folder is measured after deletion, so the result is whatever remains. If this
            // throws, 0 is returned.
            length = FileHelper.getInstance().getFolderSize(Utils.getCacheDir(App.INSTANCE))
        }catch (e:Throwable){ e.printStackTrace() }
        return if(length <0) 0 else length
    }


}
