/*
 * Small file store under the external storage root: cached blobs by key in the cache folder, plus
 * one lbs.dat beside it. Every write to the cache trims it back under cacheLimit, oldest first by
 * modification time.
 */
package com.tencent.mobwin.ad;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Files kept on external storage: the download cache (one file per key) and the last location data.
 */
public final class AdCacheUtil {
    private static final String DIR = "/Tencent/MobWIN/";
    private static final String CACHE_DIR = DIR + "cache/";
    /**
     * Starts at 2 MiB (2,097,152 bytes) until setCacheLimit changes it, and is shared by all
     * callers.
     */
    private static int cacheLimit = 2 * 1024 * 1024;

    /** The folder subdir under the external storage directory, created if missing. */
    public static File getStorageDir(Context context, String subdir) {
        File dir = new File(Environment.getExternalStorageDirectory(), subdir);
        // The result of mkdirs is ignored; if the folder cannot be made, a later read returns null
        // and a write logs a failure.
        dir.mkdirs();
        return dir;
    }

    /** The cached bytes for key, or null when there are none. */
    public static byte[] read(String key, Context context) {
        // Any failure, including a missing file, yields null.
        return readFile(new File(getStorageDir(context, CACHE_DIR), key));
    }

    public static void write(String key, byte[] data, Context context) {
        writeFile(new File(getStorageDir(context, CACHE_DIR), key), data);
        // Trimming after the write can delete the new file too: with a 2 MiB limit, a 3 MiB entry
        // first removes every older file and then itself.
        trim(context);
    }

    public static void delete(String key, Context context) {
        new File(getStorageDir(context, CACHE_DIR), key).delete();
    }

    public static byte[] readLbsData(Context context) {
        return readFile(new File(getStorageDir(context, DIR), "lbs.dat"));
    }

    public static void saveLbsData(Context context, byte[] data) {
        writeFile(new File(getStorageDir(context, DIR), "lbs.dat"), data);
    }

    /** Sets the cache limit in bytes and deletes the oldest cached files until the rest fit. */
    public static void setCacheLimit(int limit, Context context) {
        cacheLimit = limit;
        trim(context);
    }

    private static void trim(Context context) {
        File[] files = getStorageDir(context, CACHE_DIR).listFiles();
        if (files == null) {
            return;
        }
        // Oldest first, so the loop below deletes starting from the least recently written file.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Example: with a 2 MiB limit and three 1 MiB files, the total is 3 MiB. Deleting the
        // oldest leaves 2 MiB, which is not above the limit, so the other two stay.
        for (int i = 0; i < files.length && total > cacheLimit; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static byte[] readFile(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeFile(File file, byte[] data) {
        try {
            Files.write(file.toPath(), data);
        } catch (Exception e) {
            AdLog.error("AdCacheUtil", "write failed: " + file + " " + e);
        }
    }
}
