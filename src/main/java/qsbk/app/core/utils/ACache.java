/*
 * Each entry is a file holding the deadline as decimal text, a newline, then the value, all in
 * UTF-8. The file name is the key's hashCode, so keys with equal hashes share one file and the
 * later write wins. The methods lock on the instance, and get() builds a new instance on each
 * call.
 */
package qsbk.app.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A small string cache on disk, one file per key in the app's cache folder. An entry may carry an
 * expiry time in milliseconds; once it has passed, the entry reads as null and its file is deleted.
 */
public class ACache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char SEPARATOR = '\n';

    private final File mDir;

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    /**
     * Kept until removed.
     */
    public void put(String key, String value) {
        // A deadline of 0 is read as no expiry.
        write(key, 0, value);
    }

    /**
     * @param time how long the entry stays, in milliseconds
     */
    public void put(String key, String value, int time) {
        // Example: a time of 60000 at clock 1,000,000 gives deadline 1,060,000, and reads after
        // that return null; an int time stays under about 24.8 days.
        write(key, System.currentTimeMillis() + time, value);
    }

    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        String text = read(file);
        // The split is at the first newline, so the value may hold newlines; a file with no
        // newline reads as null and is kept.
        int sep = text == null ? -1 : text.indexOf(SEPARATOR);
        if (sep < 0) {
            return null;
        }
        long deadline = Long.parseLong(text.substring(0, sep));
        // The file is deleted only when an expired entry is read.
        if (deadline > 0 && System.currentTimeMillis() > deadline) {
            file.delete();
            return null;
        }
        return text.substring(sep + 1);
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    private synchronized void write(String key, long deadline, String value) {
        // The folder is made again, in case the cache folder was cleared after construction.
        mDir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write((deadline + String.valueOf(SEPARATOR) + value).getBytes(UTF_8));
        } catch (IOException e) {
            LogUtils.e("ACache", e.toString());
        } finally {
            close(out);
        }
    }

    private static String read(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // read may return fewer bytes than asked, so the loop repeats, and it stops early at
            // end of file, decoding only the n bytes read.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, UTF_8);
        } catch (IOException e) {
            LogUtils.e("ACache", e.toString());
            return null;
        } finally {
            close(in);
        }
    }

    private File fileOf(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // A failure to close is ignored.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
