package com.daltavex.allfree.model

import java.io.Serializable

/**
 * A comment notification (its repository only builds the list; no fields are read yet).
 */
class NoticeCommentBean : Serializable
