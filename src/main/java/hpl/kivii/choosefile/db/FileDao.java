/*
 * Keeps a SQLite table of file metadata (path, name, extension, modification time, size and type)
 * and returns it as FileBean lists or plain path strings. insertAll fills the table from File
 * objects, and load filters, sorts and pages the rows. count, loadAllPath, delete and clear read
 * or trim the table. Each method opens its own database from the helper and closes it before
 * returning, so calls share no open connection.
 */
package hpl.kivii.choosefile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.bean.TabFileList;
import hpl.kivii.choosefile.util.FileTypeUtils;
import hpl.kivii.choosefile.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDao {

    private final FileDbHelper fileDbHelper;
    private static final int MAX_INSERT_SIZE_ONES = 480;

    public FileDao(Context context) {
        fileDbHelper = new FileDbHelper(context);
    }

    public void clear() {
        SQLiteDatabase db = fileDbHelper.getWritableDatabase();
        db.delete(FileDbHelper.TABLE_NAME, "path <> ?", new String[]{""});
        db.close();
    }

    public void delete(String path) {
        SQLiteDatabase db = fileDbHelper.getWritableDatabase();
        db.delete(FileDbHelper.TABLE_NAME, "path = ?", new String[]{path});
        db.close();
    }

    public void insertAll(List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        SQLiteDatabase db = fileDbHelper.getWritableDatabase();
        L.i("insert start " + files.size());
        // One ContentValues is reused for every file; all six keys are overwritten on each pass,
        // so no value from a previous file is carried into the next row.
        ContentValues contentValues = new ContentValues();
        for (File file : files) {
            String name = file.getName();
            contentValues.put("path", file.getAbsolutePath());
            contentValues.put("name", name);
            contentValues.put("extension", FileTypeUtils.getExtension(name));
            contentValues.put("lastModified", file.lastModified());
            contentValues.put("size", file.length());
            contentValues.put("type", FileTypeUtils.getFileType(name).type);
            // replace rather than insert, so a row that clashes with an existing row on a unique
            // constraint overwrites it instead of failing the batch.
            db.replace(FileDbHelper.TABLE_NAME, null, contentValues);
        }
        L.i("insert complete");
        db.close();
    }

    public int count() {
        SQLiteDatabase db = fileDbHelper.getReadableDatabase();
        Cursor cursor = db.query(FileDbHelper.TABLE_NAME,
                new String[]{"count(1) as count"},
                null, null, null, null, null);
        int count = 0;
        // An aggregate query yields a single row; the guard leaves count at 0 if the cursor is
        // empty.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Builds the WHERE clause only from placeholders, with arguments added in the same order. For
     * example, type 2, keyword "ab" and filter {"PDF","Doc"} give "type = ? and name like ? and
     * (extension = ? or extension = ?)" with arguments "2", "%ab%", "pdf", "doc". Null or empty
     * keyword and filter add no conditions.
     */
    public ArrayList<FileBean> load(int type, int sortType, String keyword, String[] extensionFilter, int pageSize, int offset) {
        SQLiteDatabase db = fileDbHelper.getReadableDatabase();
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sqlSb = new StringBuilder();
        sqlSb.append("type = ?");
        params.add(String.valueOf(type));
        if (!TextUtils.isEmpty(keyword)) {
            sqlSb.append(" and name like ?");
            params.add("%" + keyword + "%");
        }
        if (extensionFilter != null && extensionFilter.length > 0) {
            sqlSb.append(" and (");
            for (int i = 0; i < extensionFilter.length; i++) {
                if (i > 0) {
                    sqlSb.append(" or ");
                }
                sqlSb.append("extension = ?");
                // Filter values are lowercased before matching, so stored extensions must be
                // lowercase to match.
                params.add(extensionFilter[i].toLowerCase());
            }
            sqlSb.append(")");
        }
        // A sortType outside the six cases leaves orderBy empty, so rows come back in no defined
        // order.
        String orderBy = "";
        switch (sortType) {
            case TabFileList.SORT_TIME_DESC:
                orderBy = "lastModified desc";
                break;
            case TabFileList.SORT_TIME_ASC:
                orderBy = "lastModified asc";
                break;
            case TabFileList.SORT_NAME_DESC:
                orderBy = "name desc";
                break;
            case TabFileList.SORT_NAME_ASC:
                orderBy = "name asc";
                break;
            case TabFileList.SORT_SIZE_DESC:
                orderBy = "size desc";
                break;
            case TabFileList.SORT_SIZE_ASC:
                orderBy = "size asc";
                break;
        }
        // SQLite reads "offset,count", skipping offset rows and returning at most pageSize. For
        // example, offset 40 and pageSize 20 return rows 41 to 60.
        String limit = offset + "," + pageSize;
        String[] selectionArgs = new String[params.size()];
        params.toArray(selectionArgs);
        Cursor cursor = db.query(FileDbHelper.TABLE_NAME,
                new String[]{"path", "name", "extension", "lastModified", "size", "type"},
                sqlSb.toString(), selectionArgs, null, null, orderBy, limit);
        ArrayList<FileBean> fileBeans = new ArrayList<>(cursor.getCount());
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                FileBean fileBean = new FileBean();
                // Column indexes follow the projection order given in the query above.
                fileBean.setPath(cursor.getString(0));
                fileBean.setName(cursor.getString(1));
                fileBean.setExtension(cursor.getString(2));
                fileBean.setLastModified(cursor.getLong(3));
                fileBean.setSize(cursor.getLong(4));
                fileBean.setType(cursor.getInt(5));
                fileBeans.add(fileBean);
            }
        }
        cursor.close();
        db.close();
        return fileBeans;
    }

    public ArrayList<String> loadAllPath() {
        SQLiteDatabase db = fileDbHelper.getReadableDatabase();
        Cursor cursor = db.query(FileDbHelper.TABLE_NAME,
                new String[]{"path"}, null, null, null, null, null, null);
        // Returns every stored path with no filter or ordering, so the list grows with the whole
        // table.
        ArrayList<String> paths = new ArrayList<>(cursor.getCount());
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        cursor.close();
        db.close();
        return paths;
    }
}
