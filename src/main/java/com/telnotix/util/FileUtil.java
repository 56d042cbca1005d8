/*
 * Removes cache files and folders depth first, and resolves a picked image Uri to a file path. For
 * content Uris it queries the media store's DATA column; for all others it takes the Uri's path.
 */
package com.telnotix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * File helpers: deleting cache folders and files, and the path behind a picked image's Uri.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Deletes what the folder holds, and the folder itself when deleteThis is set. */
    public static void deleteFolder(String path, boolean deleteThis) {
        File folder = new File(path);
        File[] children = folder.listFiles();
        if (children != null) {
            // Children go first because File.delete removes only empty folders. Delete results are
            // not checked, so a file that cannot be removed is left in place without notice.
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFolder(child.getPath(), true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteThis) {
            folder.delete();
        }
    }

    public static void deleteFile(String dir, String name) {
        new File(dir, name).delete();
    }

    /** The file path of a file: or content: Uri, or null when it has none. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the first row is read. A null cursor or an empty result gives null, and finally
            // closes the cursor on every path.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        // Any other scheme, file: included, returns the Uri's path part as it stands.
        return uri.getPath();
    }
}
