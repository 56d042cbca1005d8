/*
 * Adds up byte counts for one file or a folder tree, and renders a count with binary units.
 */
package com.telnotix.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders, in bytes, and their display form.
 */
public final class FileSizeUtil {

    private FileSizeUtil() {
    }

    /** The bytes of every file under the folder; 0 when it does not exist. */
    public static long getFolderSize(String path) {
        long size = 0;
        // listFiles returns null for a missing path, a plain file or an unreadable folder, so each
        // of these counts as 0. Subfolders are summed by recursion.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? getFolderSize(child.getPath()) : child.length();
            }
        }
        return size;
    }

    /** The file's bytes; 0 when it does not exist. */
    public static long getFileSize(File file) {
        return file.isFile() ? file.length() : 0;
    }

    /** "0B", "512B", "1.50KB", "4.00MB", "1.00GB". */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each bound is the next power of 1024. For example, 1023 gives "1023B", 1024 gives
        // "1.00KB", and 5000000 gives 5000000/1048576 ≈ 4.77, so "4.77MB". The decimal mark
        // follows the default locale.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
