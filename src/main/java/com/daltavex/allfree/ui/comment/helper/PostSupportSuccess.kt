/*
 * Forwards a reply's data, which may be null, to the success callback held by the given
 * PostSupport.
 */
package com.daltavex.allfree.ui.comment.helper

import com.daltavex.allfree.model.EmptyBean
import com.daltavex.allfree.model.WanResponse

internal class PostSupportSuccess(
    private val outer: PostSupport,
    private val wan: WanResponse<EmptyBean>?
) {
    operator fun invoke() {
        outer.success.invoke(wan?.data)
    }
}
