/*
 * Lists the device's storage volume roots by calling StorageManager's hidden getVolumePaths method
 * through reflection. Any failure is ignored and falls back to the primary external storage
 * directory.
 */
package hpl.kivii.choosefile.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

/**
 * 区分内置sdcard和外置sdcard
 */
public class SDCardUtils {

    public static String[] getPaths(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        String[] paths = null;
        try {
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");

            paths = (String[]) getVolumePaths.invoke(storageManager);
        } catch (Exception ignore) {
        }

        // A null or empty result becomes a one-element array, so callers always receive at least
        // one path.
        if(paths == null || paths.length == 0) {
            return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
        }

        return paths;
    }
}
