// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): the per-request configuration.
// Only the two members the app reads (ext/CanOkHttpExt.kt) are here. No global configuration is set
// up by the app, so the defaults apply: no https-to-http retry.
package com.canyinghao.canokhttp;

public class CanConfig {

    private boolean httpsTry;
    private int httpsTryType;

    /** True when a failed https request should be retried over http. */
    public boolean isHttpsTry() {
        return httpsTry;
    }

    /** 0 = retry any method, 1 = only GET, 2 = only POST. */
    public int getHttpsTryType() {
        return httpsTryType;
    }
}
