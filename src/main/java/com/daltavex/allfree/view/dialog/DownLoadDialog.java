/*
 * Shows a bottom sheet with the file name and size for a download url, and on the download button
 * queues the file with the app's DownloadManager. The constructor derives the target directory and
 * a short file name from the url, then shows the size it is given or fetches it in the background.
 * On download the directory is checked for write access, getRealUrl resolves one redirect hop on a
 * background job, and its callback enqueues the request. show() opens the sheet to its full
 * height.
 */
package com.daltavex.allfree.view.dialog;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.canyinghao.canokhttp.queue.DownloadManager;
import com.canyinghao.canokhttp.threadpool.FutureListener;
import com.canyinghao.canokhttp.threadpool.Job;
import com.canyinghao.canokhttp.threadpool.SingleJob;
import com.canyinghao.canokhttp.threadpool.ThreadPool;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.utils.FileHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadDialog extends BottomSheetDialog {

    private TextView tvName;
    private TextView tvSize;
    private TextView tvDownload;
    private TextView tvCancel;
    private View view;
    private String downDir;
    private Activity context;

    private String downName;

    private String url;

    /**
     * A fileSize of zero or less is taken as unknown, and getFileSize then fetches it.
     */
    public DownLoadDialog(final Activity context, final String url, long fileSize) {
        super(context);
        this.url = url;
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);

        tvName = view.findViewById(R.id.tv_nName);
        tvSize = view.findViewById(R.id.tv_size);
        tvDownload = view.findViewById(R.id.tv_down);
        tvCancel = view.findViewById(R.id.tv_cancel);

        setContentView(view);
        downDir = getDownFilePath();
        downName = getDownFileName();

        tvName.setText(downName);
        if (fileSize > 0) {
            tvSize.setText(FileHelper.getInstance().byteToMB(fileSize));
        } else {
            getFileSize();
        }

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 判断是否可写
                    if (!Utils.INSTANCE.isWritableNormalOrSaf(new File(downDir))) {
                        downDir = App.INSTANCE.getExternalCacheDir().getAbsolutePath();
                        if (!TextUtils.isEmpty(downDir) && !downDir.endsWith("/")) {
                            downDir += "/";
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The request is enqueued only in the callback after the redirect is resolved,
                // while dismiss below runs at once without waiting for it.
                getRealUrl(url, realUrl -> {
                    DownloadManager.Request request = new DownloadManager.Request(realUrl, downDir);
                    App.INSTANCE.getDownloadManager().enqueue(request, null);
                });
                dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    @Override
    public void show() {
        try {
            // The parent exists only after setContentView; a peek height equal to the screen
            // height lets the collapsed sheet show all its content, and any error still lets
            // super.show() run.
            View parent = (View) view.getParent();
            if (parent != null) {
                parent.setBackgroundResource(R.color.colorTransparent);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                behavior.setPeekHeight(getContext().getResources().getDisplayMetrics().heightPixels);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.show();
    }

    private String getDownFilePath() {

        String filePath = null;

        try {
            // With mounted external storage the path is the DownLoad folder there; otherwise the
            // internal files directory is used. Both results end with a separator.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filePath = Environment.getExternalStorageDirectory() + "/DownLoad/";

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(filePath)) {
            filePath = App.INSTANCE.getFilesDir().getAbsolutePath();
            if (!filePath.endsWith(File.separator)) {
                filePath += File.separator;
            }
        }


        return filePath;
    }

    private String getDownFileName() {
        // The current time in milliseconds is the name when the url gives no usable last segment
        // or parsing throws.
        String name = System.currentTimeMillis() + "";

        try {

            String[] split = url.split("\\?");
            String url2 = split[0];
            // String.split drops trailing empty strings, so for a url ending in /dir/ the last
            // part is "dir"; the query part was removed by the previous split.
            String[] parts = url2.split("/");
            if (parts.length > 0) {
                String last = parts[parts.length - 1];
                if (!TextUtils.isEmpty(last)) {
                    name = last;

                    // keep at most the last 20 characters
                    int length = last.length();
                    // A 25-character segment keeps its last 20 characters, so the file extension
                    // stays at the end.
                    if (length > 20) {
                        name = last.substring(length - 20, length);
                    }
                }

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }


        return name;
    }

    private void getFileSize() {


        ThreadPool.getInstance().submit(new Job<Long>() {
            @Override
            public Long run() {
                Long size = null;
                try {
                    // getContentLength returns -1 when the server sends no length, and the
                    // callback shows only positive sizes, so tvSize then stays as it was.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    size = (long) conn.getContentLength();
                    conn.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return size;
            }
        }, new FutureListener<Long>() {
            @Override
            public void onFutureDone(Long size) {
                // Skips the update once the activity is finishing.
                if (context != null && !context.isFinishing() && tvSize != null) {

                    if (size != null && size > 0) {
                        tvSize.setText(FileHelper.getInstance().byteToMB(size));
                    }

                }
            }
        });
    }


    /**
     * 获取真实链接
     */
    public void getRealUrl(String url, FutureListener<String> listener) {


        // Resolves at most one redirect hop: a 301 or 302 returns its Location, and any other
        // response or error returns the url unchanged.
        ThreadPool.getInstance().single(url, new SingleJob<String, String>() {
            @Override
            public String run(String url) {
                try {

                    URL serverURL = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) serverURL.openConnection();
                    connection.setUseCaches(false);
                    // Redirects are not followed automatically, so the 301 or 302 response and its
                    // Location header can be read here.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(5000); //设置连接超时
                    connection.setReadTimeout(5000); //设置读取超时
                    connection.connect();

                    if (connection.getResponseCode() == 302 || connection.getResponseCode() == 301) {

                        //get redirect url from "location" header field
                        String redirectUrl = connection.getHeaderField("Location");

                        if (TextUtils.isEmpty(redirectUrl)) {
                            redirectUrl = connection.getHeaderField("location");
                        }

                        // A relative or scheme-relative Location is resolved against the original
                        // url.
                        if (!redirectUrl.startsWith("http://") && !redirectUrl.startsWith("https://")) {

                            redirectUrl = new URL(serverURL, redirectUrl).toString();

                        }

                        connection.disconnect();

                        return redirectUrl;
                    } else {
                        connection.disconnect();
                    }


                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Reached for other status codes and for any exception, including a missing
                // Location header.
                return url;
            }
        }, listener);

    }

}
