/*
 * Loads a comic's author entries on Dispatchers.IO and passes one entry to success: the first
 * whose name equals authorName, or else the first whose typename is "出品". fail is passed to
 * executeResponse as its second callback.
 */
package com.daltavex.allfree.ui.main.viewmodel

import com.daltavex.allfree.base.BaseViewModel
import com.daltavex.allfree.ext.executeResponse
import com.daltavex.allfree.model.AuthorDetailBean
import com.daltavex.allfree.ui.main.repository.ComicAuthorRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ComicAuthorViewModel(val repo: ComicAuthorRepository): BaseViewModel(){

    /**
     * success is called at most once; if the response or its data is null, or neither search finds
     * an entry, the success branch ends without calling either callback.
     */
    fun getAuthorList(comicId : String,authorName : String?,success: (authorDetailBean: AuthorDetailBean)->Unit,fail: () -> Unit){
        launch {
            val response = withContext(Dispatchers.IO){ repo.getAuthorList(comicId) }
            executeResponse(response,{
                if(response != null && response.data != null){
                    val data = response.data as List<AuthorDetailBean>
                    var isMatch = false
                    for ( i  in  data.indices ) {
                        //根据具体名称查找
                        if(authorName == data[i].name){
                            isMatch = true
                            success(data[i])
                            break
                        }
                    }
                    //按名称没有找到时，再找类型为出品的条目
                    if(!isMatch){
                        for ( i  in  data.indices ) {
                            if( "出品" == data[i].typename){
                                success(data[i])
                                break
                            }
                        }
                    }
                }
            },{
                // fail takes no arguments, so no error detail from executeResponse reaches the
                // caller.
                fail()
            })
        }
    }

}
