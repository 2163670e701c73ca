// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): file helpers of its picture
// downloader. copyFile is what the app calls; saveStream is shared by the library's downloaders.
package com.canyinghao.canokhttp.downpic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Receives download progress; done is true once, at the end. */
    public interface Progress {
        void onProgress(long read, long total, boolean done);
    }

    /** Copies the file at from to the path to (creating its folder). True when it succeeded. */
    public static boolean copyFile(String from, String to) {
        if (from == null || to == null) {
            return false;
        }
        File src = new File(from);
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            saveStream(in, src.length(), new File(to), null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes in to target through a temporary file that is renamed at the end, so target never holds
     * a partial file. Progress (may be null) is reported about every 1% and at the end.
     */
    public static void saveStream(InputStream in, long total, File target, Progress progress) throws IOException {
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("cannot create " + parent);
        }
        File tmp = new File(target.getAbsolutePath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        long read = 0;
        long lastReported = 0;
        try {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                read += n;
                if (progress != null && (total <= 0 || read - lastReported >= Math.max(total / 100, 64 * 1024))) {
                    lastReported = read;
                    progress.onProgress(read, total, false);
                }
            }
            out.close();
            out = null;
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp + " to " + target);
            }
            if (progress != null) {
                progress.onProgress(read, total > 0 ? total : read, true);
            }
        } finally {
            closeQuietly(out);
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
