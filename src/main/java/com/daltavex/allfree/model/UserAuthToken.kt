/*
 * Data class for an auth code, its expiry and image settings; no field has a default.
 */
package com.daltavex.allfree.model

data class UserAuthToken (var appid: String,
                          var authcode: String,
                          var expiry: Long,
                          var imagedomain: String,
                          var imagelimit: String)
