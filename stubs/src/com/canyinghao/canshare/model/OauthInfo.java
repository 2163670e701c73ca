// Stand-in for the canyinghao CanShare library (com.canyinghao:canshare), which is not on Maven Central.
package com.canyinghao.canshare.model;

/** Result of a sign-in: the platform's access token and refresh token. */
public class OauthInfo {

    public String accesstoken;
    public String refreshtoken;

    public OauthInfo() {
    }

    @Override
    public String toString() {
        return "OauthInfo{accesstoken='" + accesstoken + "', refreshtoken='" + refreshtoken + "'}";
    }
}
