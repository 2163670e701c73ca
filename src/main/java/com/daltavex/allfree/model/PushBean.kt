/*
 * A serializable pair of url and comic id; only comic_id is nullable.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class PushBean(
  //网址
  var url: String = "",

  //漫画id
  var comic_id: String? = ""
) : Serializable
