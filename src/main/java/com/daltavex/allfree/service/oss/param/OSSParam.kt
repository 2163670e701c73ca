package com.daltavex.allfree.service.oss.param

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider

/**
 * What one OSS upload needs: the bucket, the endpoint used when the caller names none, and the
 * credentials that sign the request.
 */
abstract class OSSParam(val bucket: String, val endpoint: String) {
    abstract val credentialProvider: OSSCredentialProvider

    companion object {
        /** The region the app's buckets live in. */
        const val DEFAULT_ENDPOINT = "oss-cn-hangzhou.aliyuncs.com"
    }
}
