/*
 * Serializable holder for a single comment count, defaulting to 0.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class CommentCountBean : Serializable {
    var comment_num = 0
}
