/*
 * Creates and versions the SQLite database holding the file_bean table of cached file metadata,
 * one row per path.
 */
package hpl.kivii.choosefile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "file_bean";
    private static final String DB_NAME = "gwChooseFile6920.db";
    private static final int VERSION = 4;

    public FileDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The path is the primary key, so each file path can appear only once in the table.
        sqLiteDatabase.execSQL("create table if not exists "
                + TABLE_NAME + " ("
                + "path text primary key, "
                + "name text, "
                + "extension text, "
                + "lastModified integer, "
                + "size integer, "
                + "type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // An upgrade drops the table and recreates it empty, so all cached rows are discarded
        // rather than migrated.
        sqLiteDatabase.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
