/*
 * Configures the Fresco image pipeline so that every network image load goes through a
 * caller-supplied OkHttp client. It also holds ten browser-style user-agent templates as public
 * constants; each template has two string placeholders that callers fill with String.format.
 */
package com.daltavex.allfree.api;

import android.content.Context;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

public class OkHttpImagePipelineConfigFactory {

    /**
     * "%1s" and "%2s" are width specifiers, not argument indexes, so String.format fills them with
     * the first and second arguments in order. For example, formatting with "10" and "X1" puts
     * "10" after "Android" and "X1" before " Build". A one-character second argument is
     * left-padded to two characters.
     */
    public static final String UA_1 = "Mozilla/5.0 (Linux; Android %1s; %2s Build/39.0.C.0.282) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.81 Mobile Safari/537.36";
    public static final String UA_2 = "Mozilla/5.0 (Linux; U; Android %1s; en-US; %2s Build/KOT49H) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 UCBrowser/10.7.0.636 U3/0.8.0 Mobile Safari/534.30";
    public static final String UA_3 = "Mozilla/5.0 (Linux; U; Android %1s; en-US; %2s Build/KOT49H) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 UCBrowser/10.6.2.599 U3/0.8.0 Mobile Safari/534.30";
    public static final String UA_4 = "Mozilla/5.0 (Linux; U; Android %1s; nl-nl; %2s Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30";
    public static final String UA_5 = "Mozilla/5.0 (Linux; U; Android %1s; en-gb; %2s Build/LRX22G) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/39.0.0.0 Mobile Safari/537.36 XiaoMi/MiuiBrowser/2.1.1";
    public static final String UA_6 = "Mozilla/5.0 (Linux; U; Android %1s; ru-ru; %2s Build/JZO54K) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 Flipboard/2.2.1/2046,2.2.1.2046,2013-12-24 16:00, +0200, ua";
    public static final String UA_7 = "Mozilla/5.0 (Linux; Android %1s; %2s Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.82 Mobile Safari/537.36";

    public static final String UA_8 = "Mozilla/5.0 (Linux; Android %1s; %2s Build/9.8.2O-72_VZW-16) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.82 Mobile Safari/537.36";
    public static final String UA_9 = "Mozilla/5.0 (Linux; Android %1s; %2s Build/V07R13A) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1700.72 Mobile Safari/537.36 OPR/19.0.1340.69721";
    public static final String UA_10 = "MQQBrowser/3.1/Mozilla/5.0 (Linux; U; Android %1s; fa-fa; %2s Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";


    /**
     * Returns the builder rather than a built config, so callers can add further settings before
     * calling build(). Image downloads then use the given client's interceptors, timeouts and
     * connection pool.
     */
    public static ImagePipelineConfig.Builder newBuilder(Context context, OkHttpClient client) {
        return ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new OkHttpNetworkFetcher(client));
    }
}
