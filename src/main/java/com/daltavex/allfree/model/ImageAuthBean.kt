/*
 * Holds bucket, endpoint, region and path strings with a nested Token of access-key fields; both
 * data classes default every property to empty, so no-argument instances exist.
 */
package com.daltavex.allfree.model

data class ImageAuthBean(
        var bucket: String = "",
        var domain: String = "",
        var endpoint: String = "",
        var filepath: String = "",
        var filePath: String = "",
        var link: String = "",
        var region: String = "",
        var token: Token = Token()) {
    data class Token(
            var AccessKeyId: String = "",
            var AccessKeySecret: String = "",
            var Expiration: String = "",
            var SecurityToken: String = "")
}
