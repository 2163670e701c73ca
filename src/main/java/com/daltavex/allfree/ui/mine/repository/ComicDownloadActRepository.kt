/*
 * Lists and deletes saved download records, using one DAO for DownloadBean rows and another for
 * the item rows tied to each comic_id.
 */
package com.daltavex.allfree.ui.mine.repository

import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.db.DownloadDao
import com.daltavex.allfree.db.DownloadItemDao
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.DownloadBean

/**
 *  下载Repository
 */
class ComicDownloadActRepository : BaseRepository() {

    private val dao: DownloadDao = KODE.DBA.downloadDao()
    private val daoItem: DownloadItemDao = KODE.DBA.downloadItemDao()

    fun getApiList(): List<DownloadBean> {
        return dao.loadAll()
    }

    fun deleteList(deleteList: List<DownloadBean>) {
        for (bean in deleteList) {
            // Item rows for each comic are removed first, so none are left behind once its
            // DownloadBean row goes.
            daoItem.delete(daoItem.loadByComicId(bean.comic_id))
        }
        dao.delete(deleteList)
    }

}
