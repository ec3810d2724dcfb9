/*
 * Builds and caches one SQLBrite database for the whole process, wrapped around the framework
 * SQLite helper and opened under the file name in dbname. getInstance creates it lazily with
 * double-checked locking, and the volatile field lets a thread that skips the lock still see a
 * fully built instance. The name is read only while the instance is being built, so a new dbname
 * takes effect only after db has been set back to null.
 */
package com.example.sqlite_tool;

import android.content.Context;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.squareup.sqlbrite3.BriteDatabase;
import com.squareup.sqlbrite3.SqlBrite;

import io.reactivex.schedulers.Schedulers;

public class DbUtils {
    /**
     * Shared instance. It is null until the first getInstance call and again after a caller clears
     * it.
     */
    public static volatile BriteDatabase db;
    public static String dbname = "test.db";

    /**
     * Schema version 1 with empty create and upgrade hooks, so tables exist only once SQL run
     * through the database creates them.
     */
    static SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
        /**
         * 数据库打开时回调，name 和 callback 已在 Configuration 中配置
         */
        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onCreate(SupportSQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SupportSQLiteDatabase sqLiteDatabase, int i, int i1) {

        }


    };

    static BriteDatabase getInstance(Context context) {
        if (db == null) {
            synchronized (DbUtils.class){
                if (db == null){
                    SqlBrite.Logger logger = new SqlBrite.Logger() {
                        @Override
                        public void log(String message) {
                            Log.e("han","调试谢谢"+message);
                        }
                    };
                    // The logger passes each SQLBrite log message to Log at error level.
                    SqlBrite sqlBrite = new SqlBrite.Builder().logger(logger).build();
                    SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(context)
                            .name(dbname)
                            .callback(callback)
                            .build();
                    SupportSQLiteOpenHelper.Factory factory = new FrameworkSQLiteOpenHelperFactory();
                    SupportSQLiteOpenHelper helper = factory.create(configuration);
                    // Query observables from this wrapper deliver their results on the io
                    // scheduler.
                    db = sqlBrite.wrapDatabaseHelper(helper, Schedulers.io());
                }
            }

        }

        return db;
    }


}
