/*
 * Fills the file metadata store from two sources: a direct scan of the storage paths and a
 * MediaStore query. loadAllFiles writes only when the file count or the total byte length differs
 * from the values saved after the last detected change. loadByContentResolver filters the query
 * rows against the file system and writes on every call. Both methods share the FileDao created in
 * the constructor.
 */
package hpl.kivii.choosefile.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import hpl.kivii.choosefile.util.FileScanUtils;
import hpl.kivii.choosefile.util.L;
import hpl.kivii.choosefile.util.SDCardUtils;
import hpl.kivii.choosefile.util.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePool {
    /**
     * Preference keys for the file count and summed length stored by the last scan that detected a
     * change.
     */
    private static final String KEY_SIZE = "total_file_size";
    private static final String KEY_LENGTH = "total_file_length";
    private final Context context;
    private final FileDao fileDao;

    public FilePool(Context context) {
        this.context = context;
        fileDao = new FileDao(context);
    }

    public void loadAllFiles() {
        long t0 = System.currentTimeMillis();
        List<File> files = FileScanUtils.scanFile(SDCardUtils.getPaths(context));
        L.i("loadAllFiles: size=" + files.size() + ", time=" + (System.currentTimeMillis() - t0));

        // The check compares only count and total length, so a scan that keeps both equal, such as
        // a rename, writes nothing.
        if (checkFileChange(context, files)) {
            fileDao.insertAll(files);
        }
    }

    public void loadByContentResolver() {
        long t0 = System.currentTimeMillis();
        Uri fileUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(fileUri,
                new String[]{MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.MIME_TYPE},
                "_size > ? and mime_type <> ?",
                new String[]{"0", "application/octet-stream"},
                null);
        if (cursor != null) {
            List<File> files = new ArrayList<>();
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                File file = new File(filePath);
                // MediaStore rows can name paths absent from disk, so each row is checked again,
                // dropping missing, non-regular, empty or hidden files.
                if (!file.exists() || !file.isFile() || file.length() <= 0 || file.isHidden()) {
                    continue;
                }
                files.add(file);
            }
            cursor.close();
            L.i("loadByContentResolver: size=" + files.size() + ", time=" + (System.currentTimeMillis() - t0));
            // Writes whatever was found without the change check used by loadAllFiles.
            fileDao.insertAll(files);
        }
    }

    /**
     * Compares the file count and total length with the stored values and stores the new ones on change.
     */
    private boolean checkFileChange(Context context, List<File> files) {
        boolean changed = false;
        // An empty or null scan returns false and leaves the stored values untouched.
        if (files == null || files.isEmpty()) {
            return changed;
        }
        int size = files.size();
        long totalSize = 0;
        for (File file : files) {
            // The total is summed as a long, so large totals do not overflow an int.
            totalSize += file.length();
        }
        int savedSize = SPUtils.getInt(context, KEY_SIZE);
        long savedLength = SPUtils.getLong(context, KEY_LENGTH);

        // Example: saved 120 files and 5,000,000 bytes, now 120 files and 5,004,096 bytes, so
        // changed is true and the new pair is stored.
        if (size != savedSize || totalSize != savedLength) {
            changed = true;
        }
        if (changed) {
            SPUtils.putInt(context, KEY_SIZE, size);
            SPUtils.putLong(context, KEY_LENGTH, totalSize);
        }
        return changed;
    }
}
