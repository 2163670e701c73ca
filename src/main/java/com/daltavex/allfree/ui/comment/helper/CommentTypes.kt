package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.model.CommentBean

/** A comment of a comic or chapter, as the comment lists (hot, new, water) return it. */
typealias chapter_comment = CommentBean

/** One comment with its details, as newcommentgetcontent returns it. */
typealias chapter_comment_detail = CommentBean
