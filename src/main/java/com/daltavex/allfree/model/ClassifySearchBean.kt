/*
 * Models a search result: a list of comic entries, paging details and a total count. Every
 * property has a default, so the no-argument constructor yields an empty list, page 0 and total 0.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class ClassifySearchBean(
  var data:List<ComicData> = listOf(),
  var pager: Pager = Pager(),
  var total:Int = 0
):Serializable{

  /**
   * Nested classes also implement Serializable, since serializing the outer object fails on any
   * non-serializable member.
   */
  data class ComicData(
      var area_type:Int = 0,
      var author_name:String = "",
      var avgscore:String = "",
      var color_type:Int = 0,
      var comic_id:String = "",
      var comic_name:String = "",
      var comic_urlid:String = "",
      var copyright_type:Int = 0,
      var free_wait:Int = 0,
      var free_wait_endtime:String = "",
      var serialize_type:Int = 0,
      var show_type:Int = 0,
      var sort_typelist:String = "",
      var comic_cover:String = "",
      var total_heat:Int = 0,
      var update_time:Long = 0L,
      var server_time:Long = 0L

  ):Serializable


  data class Pager(
      var count:Int = 0,
      var page:Int = 0
  ):Serializable
}
