package com.daltavex.allfree.service.oss.param

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider

/**
 * Upload parameters for user content (feedback images, avatars, ID cards): the server hands out
 * the bucket and a temporary STS token for each upload, so no key is kept in the app.
 */
class CommentParam(bucket: String, val token: OSSFederationToken) : OSSParam(bucket, DEFAULT_ENDPOINT) {
    override val credentialProvider: OSSCredentialProvider = OSSStsTokenCredentialProvider(token)
}
