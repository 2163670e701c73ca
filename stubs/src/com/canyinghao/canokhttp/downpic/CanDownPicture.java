// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): downloads one picture with OkHttp
// into a folder. The file name is the MD5 of the URL plus the URL's extension, so the same URL
// always maps to the same file (getPicturePath).
package com.canyinghao.canokhttp.downpic;

import android.os.Handler;
import android.os.Looper;

import com.canyinghao.canokhttp.CanOkHttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CanDownPicture {

    private static volatile Handler sMainHandler;

    /** The file in dir where the picture at url is (or will be) saved. */
    public static PictureBean getPicturePath(String dir, String url) {
        String name = md5(url);
        String ext = extension(url);
        if (ext != null) {
            name += "." + ext;
        }
        return new PictureBean(new File(dir, name).getAbsolutePath());
    }

    /**
     * Downloads url (with the given request headers, may be null) into downPath. The listener gets
     * onSuccess(path, size) or onFail(message) on the main thread.
     */
    public static void downPic(String downPath, String url, Map<String, String> header, final OnDownPicListener listener) {
        final Request request;
        try {
            Request.Builder b = new Request.Builder().url(url);
            if (header != null) {
                for (Map.Entry<String, String> e : header.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        b.addHeader(e.getKey(), e.getValue());
                    }
                }
            }
            request = b.build();
        } catch (final Throwable e) {
            fail(listener, String.valueOf(e.getMessage()));
            return;
        }
        final File target = new File(getPicturePath(downPath, url).path);
        CanOkHttp.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        fail(listener, "HTTP " + response.code() + " " + response.message());
                        return;
                    }
                    FileUtils.saveStream(body.byteStream(), body.contentLength(), target, null);
                    final String path = target.getAbsolutePath();
                    final long size = target.length();
                    main(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onSuccess(path, size);
                        }
                    });
                } catch (IOException e) {
                    fail(listener, String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(final OnDownPicListener listener, final String msg) {
        main(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFail(msg);
            }
        });
    }

    private static void main(Runnable r) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(r);
    }

    /** The URL path's extension (letters/digits, at most 5), or null. */
    private static String extension(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return null;
        }
        String ext = path.substring(dot + 1);
        if (ext.length() > 5 || !ext.matches("[A-Za-z0-9]+")) {
            return null;
        }
        return ext.toLowerCase();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(String.valueOf(s).hashCode());
        }
    }
}
