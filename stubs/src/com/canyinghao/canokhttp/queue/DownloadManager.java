// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): a download queue. Each Request
// names a URL and a folder; the file is saved there under the URL's last path segment. Events go to
// the global callback and to the request's own callback (either may be null), on the main thread.
package com.canyinghao.canokhttp.queue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.canyinghao.canokhttp.CanOkHttp;
import com.canyinghao.canokhttp.downpic.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ResponseBody;

public class DownloadManager {

    /** One download: the file at url is saved in the folder downPath (empty = the app's download folder). */
    public static class Request {
        final String url;
        final String downPath;

        public Request(String url, String downPath) {
            this.url = url;
            this.downPath = downPath;
        }
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> running = new HashSet<>();
    private volatile CanFileGlobalCallBack globalCallBack;

    public DownloadManager(Context context) {
        this.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void setGlobalCallBack(CanFileGlobalCallBack callBack) {
        this.globalCallBack = callBack;
    }

    public void enqueue(Request request, final CanFileGlobalCallBack callBack) {
        if (request == null || request.url == null || request.url.length() == 0) {
            return;
        }
        final String url = request.url;
        final File target = new File(folder(request.downPath), fileName(url));
        synchronized (running) {
            if (running.contains(url)) {
                post(callBack, new Event() {
                    @Override
                    public void send(CanFileGlobalCallBack cb) {
                        cb.onDowning(url);
                    }
                });
                return;
            }
            if (target.isFile() && target.length() > 0) {
                post(callBack, new Event() {
                    @Override
                    public void send(CanFileGlobalCallBack cb) {
                        cb.onDownedLocal(url, target.getAbsolutePath());
                    }
                });
                return;
            }
            running.add(url);
        }
        final okhttp3.Request httpRequest;
        try {
            httpRequest = new okhttp3.Request.Builder().url(url).build();
        } catch (final Throwable e) {
            finish(url);
            post(callBack, new Event() {
                @Override
                public void send(CanFileGlobalCallBack cb) {
                    cb.onFailure(url, 1, -1, String.valueOf(e.getMessage()));
                }
            });
            return;
        }
        post(callBack, new Event() {
            @Override
            public void send(CanFileGlobalCallBack cb) {
                cb.onStart(url);
            }
        });
        CanOkHttp.getInstance().getHttpClient().newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                finish(url);
                post(callBack, new Event() {
                    @Override
                    public void send(CanFileGlobalCallBack cb) {
                        cb.onFailure(url, 1, -1, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                final int code = response.code();
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        final String msg = response.message();
                        finish(url);
                        post(callBack, new Event() {
                            @Override
                            public void send(CanFileGlobalCallBack cb) {
                                cb.onFailure(url, 2, code, msg);
                            }
                        });
                        return;
                    }
                    FileUtils.saveStream(body.byteStream(), body.contentLength(), target, new FileUtils.Progress() {
                        @Override
                        public void onProgress(final long read, final long total, final boolean done) {
                            post(callBack, new Event() {
                                @Override
                                public void send(CanFileGlobalCallBack cb) {
                                    cb.onProgress(url, read, total, done);
                                }
                            });
                        }
                    });
                    finish(url);
                    post(callBack, new Event() {
                        @Override
                        public void send(CanFileGlobalCallBack cb) {
                            cb.onFileSuccess(url, code, target.getName(), target.getAbsolutePath());
                        }
                    });
                } catch (final IOException e) {
                    finish(url);
                    post(callBack, new Event() {
                        @Override
                        public void send(CanFileGlobalCallBack cb) {
                            cb.onFailure(url, 3, code, String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private interface Event {
        void send(CanFileGlobalCallBack cb);
    }

    private void post(final CanFileGlobalCallBack own, final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                CanFileGlobalCallBack global = globalCallBack;
                if (global != null) {
                    event.send(global);
                }
                if (own != null && own != global) {
                    event.send(own);
                }
            }
        });
    }

    private void finish(String url) {
        synchronized (running) {
            running.remove(url);
        }
    }

    private File folder(String downPath) {
        File dir;
        if (downPath != null && downPath.length() > 0) {
            dir = new File(downPath);
        } else {
            dir = null;
            if (context != null) {
                try {
                    dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                } catch (Throwable ignored) {
                }
                if (dir == null) {
                    dir = new File(context.getFilesDir(), "download");
                }
            } else {
                dir = new File(System.getProperty("java.io.tmpdir"), "download");
            }
        }
        dir.mkdirs();
        return dir;
    }

    /** The URL's last path segment, decoded and made safe as a file name; a hash when empty. */
    static String fileName(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
        }
        name = name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        if (name.length() == 0 || name.equals(".") || name.equals("..") || path.indexOf("://") == path.lastIndexOf('/') - 2) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        return name;
    }
}
