// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): ACache, a small key/value file
// cache. Each entry is one file (named by the MD5 of its key) in an "ACache" folder inside the
// directory given to get(). Strings and Serializable objects can be stored; the total size is
// kept under a limit by deleting the least recently used files once the size is known (computed at
// creation when auto-calculation is on, otherwise by initCacheSize()).
package com.canyinghao.canokhttp.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ACache {

    private static final long DEFAULT_MAX_SIZE = 50L * 1024 * 1024;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte TYPE_STRING = 'S';
    private static final byte TYPE_OBJECT = 'O';

    private static volatile boolean sAutoCalculate = true;
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File dir;
    private final long maxSize;
    /** Total bytes of the entries, or -1 while not yet calculated. */
    private long size = -1;

    private ACache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
        dir.mkdirs();
    }

    /** Whether caches created from now on calculate their size at once (on a background thread). */
    public static void setAutoCalculate(boolean autoCalculate) {
        sAutoCalculate = autoCalculate;
    }

    public static ACache get(File cacheDir) {
        return get(cacheDir, DEFAULT_MAX_SIZE, sAutoCalculate);
    }

    /** A cache in cacheDir limited to maxSize bytes; autoCalculate as in setAutoCalculate. */
    public static ACache get(File cacheDir, long maxSize, boolean autoCalculate) {
        if (cacheDir == null) {
            cacheDir = new File(System.getProperty("java.io.tmpdir"));
        }
        File dir = new File(cacheDir, "ACache");
        final ACache cache;
        synchronized (INSTANCES) {
            String key = dir.getAbsolutePath();
            ACache existing = INSTANCES.get(key);
            if (existing != null) {
                return existing;
            }
            cache = new ACache(dir, maxSize > 0 ? maxSize : DEFAULT_MAX_SIZE);
            INSTANCES.put(key, cache);
        }
        if (autoCalculate) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    cache.initCacheSize();
                }
            }, "ACache-size");
            t.setDaemon(true);
            t.start();
        }
        return cache;
    }

    /** Calculates the total size of the entries now and trims the cache to its limit. */
    public synchronized void initCacheSize() {
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    total += f.length();
                }
            }
        }
        size = total;
        trim();
    }

    public void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        write(key, TYPE_STRING, value.getBytes(UTF8));
    }

    public void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            write(key, TYPE_OBJECT, bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The text stored with put(String, String), or null. */
    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null || data.length == 0 || data[0] != TYPE_STRING) {
            return null;
        }
        return new String(data, 1, data.length - 1, UTF8);
    }

    /** The object stored with put(String, Serializable), or null (also for a text entry). */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null || data.length == 0 || data[0] != TYPE_OBJECT) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data, 1, data.length - 1));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        File f = fileFor(key);
        long len = f.length();
        boolean deleted = f.delete();
        if (deleted && size >= 0) {
            size -= len;
        }
        return deleted;
    }

    private synchronized void write(String key, byte type, byte[] payload) {
        dir.mkdirs();
        File f = fileFor(key);
        File tmp = new File(dir, f.getName() + ".tmp");
        long oldLen = f.exists() ? f.length() : 0;
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(type);
            out.write(payload);
            out.close();
            out = null;
            if (f.exists() && !f.delete()) {
                throw new IOException("cannot replace " + f);
            }
            if (!tmp.renameTo(f)) {
                throw new IOException("cannot rename " + tmp);
            }
            if (size >= 0) {
                size += f.length() - oldLen;
                trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized byte[] read(String key) {
        File f = fileFor(key);
        if (!f.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.max(16, f.length()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            f.setLastModified(System.currentTimeMillis());
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Deletes the least recently used entries while the cache is over its limit. */
    private void trim() {
        if (size <= maxSize) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            long len = f.length();
            if (f.isFile() && f.delete()) {
                size -= len;
            }
        }
    }

    private File fileFor(String key) {
        return new File(dir, md5(key));
    }

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(String.valueOf(s).getBytes(UTF8));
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
