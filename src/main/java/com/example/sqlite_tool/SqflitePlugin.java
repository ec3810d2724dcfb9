/*
 * Exposes SQLite operations to JavaScript as a uni-app module. Each data method reads its
 * arguments from a JSON object and runs against the shared database from DbUtils. Where a callback
 * is given, it receives a JSON object whose code is 1 for success, 0 for failure and 2 for missing
 * arguments; isTableExist instead uses 0 for an absent table and 2 for an exception. initDB must
 * come first when a file other than the current one is wanted, because it resets the cached
 * instance. Row values go in through jsonToContentValues and come out through backDataInfo, and
 * each batch method runs inside one SQLBrite transaction so that a failure keeps none of its
 * changes.
 */
package com.example.sqlite_tool;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.sqlbrite3.BriteDatabase;
import com.squareup.sqlbrite3.SqlBrite;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.math.BigDecimal;
import java.util.Set;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.reactivex.observers.DisposableObserver;

public class SqflitePlugin extends UniDestroyableModule {
    private SQLiteDatabase sqliteDatabase;
    /**
     * Goes through DbUtils on every call, so after initDB the next call opens the database under
     * the new name.
     */
    private BriteDatabase getDB(){
        return DbUtils.getInstance(mWXSDKInstance.getContext());
    }

    /**
     * Only clears the cached instance and records the name; nothing is opened until a data method
     * next calls getDB. Example: initDB("a.db") followed by onExecute opens a.db.
     */
    @JSMethod(uiThread = true)
    public void initDB(String dbname){
        DbUtils.db = null;
        DbUtils.dbname = dbname;
    }

    /**
     * 加了JSMethod标记的函数是能被js调用到的
     * 判断sql语句是否有 进而再调用 database.execute(sql语句，数组参数)
     * 若是sql语句就直接用
     */
    @JSMethod(uiThread = true)
    public void onExecute(JSONObject object,JSCallback callback){
        // A missing args array becomes an empty one, so the SQL runs with no bindings.
        String sql = object.getString("sql");
        JSONArray argsAr = object.getJSONArray("args");
        if (argsAr == null){
            argsAr = new JSONArray();
        }
        // An Object array keeps each value's JSON type (Integer, String, BigDecimal and so on) for
        // binding to the ? markers by position. This differs from the String arrays that delete
        // and update use.
        Object[] args = new Object[argsAr.size()];
        if (argsAr.size()>0){
            for (int i = 0;i<argsAr.size();i++){
                args[i] = argsAr.get(i);
            }
        }
        // The args have already been copied by this point; a null sql stops here with code 2.
        if (sql==null){
            if (callback != null){
                JSONObject object1 = new JSONObject();
                object1.put("code", 2);
                object1.put("msg", "参数不能为空");
                callback.invoke(object1);
            }
            return;
        }
        try{
            BriteDatabase database = getDB();
            // Runs any statement that returns no rows, such as CREATE TABLE, with the bound
            // values. An SQL error lands in the catch as code 0 with its message.
            database.execute( sql, args);
            JSONObject object1 = new JSONObject();
            object1.put("code",1);
            object1.put("msg","成功");
            if (callback != null){
                callback.invoke(object1);
            }
        }catch (Exception e){
            JSONObject object1 = new JSONObject();
            object1.put("code",0);
            object1.put("msg","失败");
            object1.put("error",e.getLocalizedMessage());
            if (callback != null){
                callback.invoke(object1);
            }
            Log.e("han","错误"+object1.toJSONString());
        }
    }

    /**
     * 根据条件删除数据
     */
    @JSMethod(uiThread = true)
    public void removeData(JSONObject object,JSCallback callback) {
        // Both tableName and where are required, so deleting every row needs an explicit where
        // such as 1 = 1.
        String tableName = object.getString("tableName");
        String where = object.getString("where");
        JSONArray argsAr = object.getJSONArray("args");
        if (argsAr == null){
            argsAr = new JSONArray();
        }
        // Delete and update bind only strings, so each arg is passed through toString(); for
        // example, 5 becomes "5".
        String[] args = new String[argsAr.size()];
        if (argsAr.size()>0){
            for (int i = 0;i<argsAr.size();i++){
                args[i] = argsAr.get(i).toString();
            }
        }
        if (tableName == null ||where == null){
            if (callback != null){
                JSONObject object1 = new JSONObject();
                object1.put("code", 2);
                object1.put("msg", "参数不能为空");
                callback.invoke(object1);
            }
            return;
        }
        BriteDatabase database = getDB();
      try{
          // Returns the number of rows removed. Only -1 counts as failure, so a where that matches
          // nothing still reports code 1.
          long delete = database.delete(tableName,where,args);
          if (delete == -1){
              JSONObject object1 = new JSONObject();
              object1.put("code",0);
              object1.put("msg","失败");
              if (callback != null){
                  callback.invoke(object1);
              }
          }else {
              JSONObject object1 = new JSONObject();
              object1.put("code",1);
              object1.put("msg","成功");
              if (callback != null){
                  callback.invoke(object1);
              }
          }
      }catch (Exception e){
          JSONObject object1 = new JSONObject();
          object1.put("code",0);
          object1.put("msg","失败");
          object1.put("error",e.getLocalizedMessage());
          if (callback != null){
              callback.invoke(object1);
          }
      }


    }


    /**
     * 单条插入
     */
    @JSMethod(uiThread = true)
    public void insertData(JSONObject object,JSCallback callback){
        String tableName = object.getString("tableName");
        JSONObject data = object.getJSONObject("data");
        // data maps column names to values; for example, {name: "a", age: 3} inserts one row with
        // those two columns.
        if (tableName == null || data == null){
            if (callback != null){
                JSONObject object1 = new JSONObject();
                object1.put("code", 2);
                object1.put("msg", "参数不能为空");
                callback.invoke(object1);
            }
            return;
        }
        BriteDatabase database = getDB();
        try {
            // CONFLICT_REPLACE makes a row that collides on a unique or primary key replace the
            // existing row instead of failing. insert returns the new row id, or -1.
            long insert = database.insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, jsonToContentValues(data));
            if (insert == -1){
                JSONObject object1 = new JSONObject();
                object1.put("code",0);
                object1.put("msg","失败");
                if (callback != null){
                    callback.invoke(object1);
                }
            }else {
                JSONObject object1 = new JSONObject();
                object1.put("code",1);
                object1.put("msg","成功");
                if (callback != null){
                    callback.invoke(object1);
                }
            }
        }catch (Exception e){
            JSONObject object1 = new JSONObject();
            object1.put("code",0);
            object1.put("msg","失败");
            object1.put("error",e.getLocalizedMessage());
            if (callback != null){
                callback.invoke(object1);
            }
        }

    }

    /**
     * 在一个事务中批量插入数据
     */
    @JSMethod(uiThread = true)
    public void insertDatas(JSONObject object,JSCallback callback){
        // datas is an array of such column objects, all inserted into the same table.
        String tableName = object.getString("tableName");
        JSONArray datas = object.getJSONArray("datas");
        if (tableName == null || datas == null){
            if (callback != null){
                JSONObject object1 = new JSONObject();
                object1.put("code", 2);
                object1.put("msg", "参数不能为空");
                callback.invoke(object1);
            }
            return;
        }
        BriteDatabase database = getDB();
        // The transaction is opened before the try so that the finally always ends it.
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {

            try {
                for (int i = 0;i<datas.size();i++){
                    JSONObject data = datas.getJSONObject(i);
                    // CONFLICT_ABORT makes a constraint clash throw, which skips markSuccessful,
                    // so end() rolls back every row inserted so far. An empty datas array commits
                    // nothing and reports success.
                    database.insert(tableName,SQLiteDatabase.CONFLICT_ABORT,jsonToContentValues(data));
                }
                // Must come after the whole loop, because end() commits only a transaction that
                // has been marked.
                transaction.markSuccessful();
                JSONObject object1 = new JSONObject();
                object1.put("code",1);
                object1.put("msg","成功");
                if (callback != null){
                    callback.invoke(object1);
                }
            }catch (Exception e){
                JSONObject object1 = new JSONObject();
                object1.put("code",0);
                object1.put("msg","失败");
                object1.put("error",e.getLocalizedMessage());
                if (callback != null){
                    callback.invoke(object1);
                }
            }
        } finally {
            transaction.end();
        }
    }

    /**
     *      游标的类型：
     *      FIELD_TYPE_INTEGER 整型，getLong
     *      FIELD_TYPE_FLOAT 小数，getDouble
     *      FIELD_TYPE_STRING 字符串，getString
     *      FIELD_TYPE_BLOB 二进制，getBlob
     *      FIELD_TYPE_NULL 可以为空
     */
    private JSONObject backDataInfo(Cursor cursor){
        // Converts only the cursor's current row, so the caller must already have moved onto a
        // row. Each column name becomes a key whose value type follows the column's storage type;
        // for example, an INTEGER 7 in column id gives a Long 7 and a REAL 2.5 gives a Double.
        JSONObject object = new JSONObject();
        String[] columnNames = cursor.getColumnNames();
        for (int i =0,count = columnNames.length;i<count;i++){
            int type = cursor.getType(i);
            switch (type){
                case Cursor.FIELD_TYPE_BLOB:
                    // A blob is stored as a byte array value.
                    object.put(columnNames[i],cursor.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    object.put(columnNames[i],cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    object.put(columnNames[i],cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    object.put(columnNames[i],cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    // A NULL column still gets its key, mapped to null.
                    object.put(columnNames[i],null);
                    break;
            }
        }
        return object;
    }

     /**
     * 自定义条件查询数据，返回JSONArray
     */
     @JSMethod(uiThread = true)
     public void query(JSONObject object, final JSCallback callback){
         String tableName = object.getString("tableName");
         String where = object.getString("where");
         JSONArray argsAr = object.getJSONArray("args");
         if (argsAr == null){
             argsAr = new JSONArray();
         }
         Object[] args = new Object[argsAr.size()];
         if (argsAr.size()>0){
             for (int i = 0;i<argsAr.size();i++){
                 args[i] = argsAr.get(i);
             }
         }
         // Only the table is required; a null where selects every row.
         if (tableName == null){
             if (callback != null){
                 JSONObject object1 = new JSONObject();
                 object1.put("code", 2);
                 object1.put("msg", "表名不能为空");
                 callback.invoke(object1);
             }
             return;
         }
         try {
             BriteDatabase database = getDB();
             // Builds SELECT * FROM the table, plus WHERE and the clause when one is given. For
             // example, table user with where age > ? gives SELECT * FROM user WHERE age > ?, and
             // args bind to its markers.
             StringBuffer sql = new StringBuffer();
             sql.append("SELECT * FROM ").append(tableName);
             if (where != null){
                 sql.append(" WHERE ").append(where);
             }
             // Final so the anonymous observer can fill it with the rows.
             final JSONArray dataAr = new JSONArray();
             // The first argument names the table whose changes would cause further emissions. The
             // observable emits once when subscribed, on the io scheduler set in DbUtils, so the
             // callback runs off the calling thread.
             database.createQuery(tableName,sql.toString(),args).subscribe(new DisposableObserver<SqlBrite.Query>() {

                 @Override
                 public void onNext(SqlBrite.Query query) {
                     try {
                         // run() executes the SQL at this point and returns the cursor.
                         Cursor cursor = query.run();
                         // Each row becomes one JSON object; an empty result still reports code 1
                         // with an empty data array.
                         while (cursor.moveToNext()){
                             JSONObject object1 = backDataInfo(cursor);
                             dataAr.add(object1);
                         }
                         cursor.close();
                         if (callback != null){
                             JSONObject object1 = new JSONObject();
                             object1.put("code",1);
                             object1.put("msg","成功");
                             object1.put("data",dataAr);
                             callback.invoke(object1);
                         }
                     }catch (Exception e){
                         if (callback != null){
                             JSONObject object1 = new JSONObject();
                             object1.put("code",0);
                             object1.put("msg","失败");
                             object1.put("error",e.getLocalizedMessage());
                             callback.invoke(object1);
                         }
                     }
                     //只回调一次，不再监听表的变化
                     dispose();
                 }

                 @Override
                 public void onError(Throwable e) {
                     if (callback != null){
                         JSONObject object1 = new JSONObject();
                         object1.put("code",0);
                         object1.put("msg","失败");
                         object1.put("error",e.getLocalizedMessage());
                         callback.invoke(object1);
                     }
                 }

                 @Override
                 public void onComplete() {
                     Log.e("han","完成");
                 }
             });
         }catch (Exception e){
             // Catches failures raised before or while subscribing, such as while opening the
             // database.
             JSONObject object1 = new JSONObject();
             object1.put("code",0);
             object1.put("msg","失败");
             object1.put("error",e.getLocalizedMessage());
             if (callback != null){
                 callback.invoke(object1);
             }
         }
     }

    /**
     * 根据条件查找数量
     */
    @JSMethod(uiThread = true)
    public void queryDataCount( JSONObject object, JSCallback callback) {
        String tableName = object.getString("tableName");
        String where = object.getString("where");
        JSONArray argsAr = object.getJSONArray("args");
        if (argsAr == null){
            argsAr = new JSONArray();
        }
        Object[] args = new Object[argsAr.size()];
        if (argsAr.size()>0){
            for (int i = 0;i<argsAr.size();i++){
                args[i] = argsAr.get(i);
            }
        }
        // As in query, only the table is required and a null where counts every row.
        if (tableName == null){
            if (callback != null){
                JSONObject object1 = new JSONObject();
                object1.put("code", 2);
                object1.put("msg", "表名不能为空");
                callback.invoke(object1);
            }
            return;
        }
        BriteDatabase database = getDB();
        StringBuffer sql=new StringBuffer();
        // Same WHERE composition as query but selecting COUNT(*), so the single result row holds
        // the count in column 0.
        sql.append("SELECT COUNT(*) FROM ").append(tableName);
        if (where != null){
            sql.append(" WHERE ").append(where);
        }
        try {
            // Runs synchronously, unlike query, so the callback fires before this method returns.
            Cursor cur = database.query(sql.toString(),args);
            if (cur.moveToNext()) {
                int count = cur.getInt(0);
                JSONObject object1 = new JSONObject();
                object1.put("code",1);
                object1.put("msg","成功");
                object1.put("data",count);
                if (callback != null){
                    callback.invoke(object1);
                }
            }else {
                // Reached only when the cursor has no row at all.
                JSONObject object1 = new JSONObject();
                object1.put("code",0);
                object1.put("msg","失败");
                if (callback != null){
                    callback.invoke(object1);
                }
                Log.e("han",object1.toJSONString());
            }
            cur.close();
        }catch (Exception e){
            JSONObject object1 = new JSONObject();
            object1.put("code",0);
            object1.put("msg","失败");
            object1.put("error",e.getLocalizedMessage());
            if (callback != null){
                callback.invoke(object1);
            }
        }


    }

    /**
     * 删除某表
     */
    @JSMethod(uiThread = true)
    public void removeTable(String tableName,JSCallback callback){
        BriteDatabase db = getDB();
        try {
            // With IF EXISTS, dropping an absent table still succeeds with code 1.
            db.execute("drop table if exists "+tableName);
            JSONObject object = new JSONObject();
            object.put("code",1);
            object.put("msg","成功");
            if (callback != null){
                callback.invoke(object);
            }
        }catch (Exception e){
            JSONObject object = new JSONObject();
            object.put("code",0);
            object.put("msg","失败");
            object.put("error",e.getLocalizedMessage());
            if (callback != null){
                callback.invoke(object);
            }
        }


    }

    /**
     * 根据条件更新数据
     */
    @JSMethod(uiThread = true)
    public void updateData( JSONObject object,JSCallback callback) {
        String tableName = object.getString("tableName");
        String where = object.getString("where");
        JSONArray argsAr = object.getJSONArray("args");
        if (argsAr == null){
            argsAr = new JSONArray();
        }
        String[] args = new String[argsAr.size()];
        if (argsAr.size()>0){
            for (int i = 0;i<argsAr.size();i++){
                args[i] = argsAr.get(i).toString();
            }
        }
        JSONObject data = object.getJSONObject("data");
        // Update also requires a where, so changing every row needs one such as 1 = 1.
        if (tableName == null ||where == null || data==null){
            if (callback != null){
                JSONObject object1 = new JSONObject();
                object1.put("code", 2);
                object1.put("msg", "参数不能为空");
                callback.invoke(object1);
            }
            return;
        }
        BriteDatabase database = getDB();
        try {
            // If the update makes a row clash on a unique key, CONFLICT_REPLACE removes the
            // clashing row and applies the update. The return value is the number of rows changed,
            // so matching none still gives code 1.
            long update = database.update(tableName,SQLiteDatabase.CONFLICT_REPLACE,jsonToContentValues(data),where,args);
            if (update == -1){
                JSONObject object1 = new JSONObject();
                object1.put("code",0);
                object1.put("msg","失败");

                if (callback != null){
                    callback.invoke(object1);
                }
            }else {
                JSONObject object1 = new JSONObject();
                object1.put("code",1);
                object1.put("msg","成功");
                if (callback != null){
                    callback.invoke(object1);
                }
            }
        }catch (Exception e){
            JSONObject object1 = new JSONObject();
            object1.put("code",0);
            object1.put("msg","失败");
            object1.put("error",e.getLocalizedMessage());
            if (callback != null){
                callback.invoke(object1);
            }
        }

    }

    /**
     * 更改多条数据
     */
    @JSMethod(uiThread = true)
    public void updateDatas( JSONObject object,JSCallback callback) {
        // Each element of datas carries its own where, data and optional args. For example,
        // {where: "id = ?", args: [3], data: {name: "x"}} updates row 3.
        String tableName = object.getString("tableName");
        JSONArray datas = object.getJSONArray("datas");
        if (tableName == null || datas == null){
            if (callback != null){
                JSONObject object1 = new JSONObject();
                object1.put("code", 2);
                object1.put("msg", "参数不能为空");
                callback.invoke(object1);
            }
            return;
        }
        BriteDatabase database = getDB();
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            try {
                for (int i = 0;i<datas.size();i++){
                    JSONObject data = datas.getJSONObject(i);
                    String where = data.getString("where");
                    // Returning here skips markSuccessful, so the finally rolls back the updates
                    // from earlier elements while the callback reports code 2.
                    if (where == null){
                        if (callback != null){
                            JSONObject object1 = new JSONObject();
                            object1.put("code", 2);
                            object1.put("msg", "参数不能为空");
                            callback.invoke(object1);
                        }
                        return;
                    }
                    // A missing data object makes jsonToContentValues throw; that is caught below
                    // as code 0 and also rolls back.
                    JSONObject data2 = data.getJSONObject("data");
                    JSONArray argsAr = data.getJSONArray("args");
                    if (argsAr == null){
                        argsAr = new JSONArray();
                    }
                    String[] args = new String[argsAr.size()];
                    if (argsAr.size()>0){
                        for (int j = 0;j<argsAr.size();j++){
                            args[j] = argsAr.get(j).toString();
                        }
                    }
                    // CONFLICT_ABORT turns a constraint clash into an exception, which ends the
                    // batch with code 0 and a rollback.
                    database.update(tableName,SQLiteDatabase.CONFLICT_ABORT,jsonToContentValues(data2),where,args);
                }
                transaction.markSuccessful();
                JSONObject object1 = new JSONObject();
                object1.put("code",1);
                object1.put("msg","成功");
                if (callback != null){
                    callback.invoke(object1);
                }
            }catch (Exception e){
                Log.e("han","失败");
                JSONObject object1 = new JSONObject();
                object1.put("code",0);
                object1.put("msg","失败");
                object1.put("error",e.getLocalizedMessage());
                if (callback != null){
                    callback.invoke(object1);
                }
            }
        } finally {
            transaction.end();
        }
    }

    /**
     * 删除多条数据
     */
    @JSMethod(uiThread = true)
    public void removeDatas( JSONObject object,JSCallback callback) {
        String tableName = object.getString("tableName");
        JSONArray datas = object.getJSONArray("datas");
        JSONArray argsData = object.getJSONArray("argsData");
        if (tableName == null || datas == null){
            if (callback != null){
                JSONObject object1 = new JSONObject();
                object1.put("code", 2);
                object1.put("msg", "参数不能为空");
                callback.invoke(object1);
            }
            return;
        }
        BriteDatabase database = getDB();
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            try {
                // Each element supplies a where and optional args, and one delete runs per element
                // inside the transaction. A missing where returns code 2 and rolls back the
                // deletes from earlier elements.
                for (int i = 0;i<datas.size();i++){
                    JSONObject wheredata = datas.getJSONObject(i);
                    String where = wheredata.getString("where");
                    if (where == null){
                        if (callback != null){
                            JSONObject object1 = new JSONObject();
                            object1.put("code", 2);
                            object1.put("msg", "参数不能为空");
                            callback.invoke(object1);
                        }
                        return;
                    }
                    JSONArray argsAr = wheredata.getJSONArray("args");
                    if (argsAr == null){
                        argsAr = new JSONArray();
                    }
                    String[] args = new String[argsAr.size()];
                    if (argsAr.size()>0){
                        for (int j = 0;j<argsAr.size();j++){
                            args[j] = argsAr.get(j).toString();
                        }
                    }
                    // The deleted-row count is ignored, so only an exception fails the batch.
                    database.delete(tableName,where,args);
                }
                transaction.markSuccessful();
                JSONObject object1 = new JSONObject();
                object1.put("code",1);
                object1.put("msg","成功");
                if (callback != null){
                    callback.invoke(object1);
                }
            }catch (Exception e){
                Log.e("han","失败");
                JSONObject object1 = new JSONObject();
                object1.put("code",0);
                object1.put("msg","失败");
                object1.put("error",e.getLocalizedMessage());
                if (callback != null){
                    callback.invoke(object1);
                }
            }
        } finally {
            transaction.end();
        }
    }

    /**
     * 判断是否存在某表
     */
    @JSMethod(uiThread = true)
    public void isTableExist(String tableName,JSCallback callback){
        BriteDatabase database = getDB();
        if (tableName == null ){
            if (callback != null){
                JSONObject object1 = new JSONObject();
                object1.put("code", 2);
                object1.put("msg", "参数不能为空");
                callback.invoke(object1);
            }
            return;
        }
        try{
            StringBuffer sql=new StringBuffer();
            // Looks the name up in sqlite_master, SQLite's catalogue of schema objects, limited to
            // type table so that views or indexes with that name do not count.
            sql.append("select count(*) as c from ")
                    .append("Sqlite_master")
                    .append("  where type ='table' and name =? ");
            // The name is trimmed and bound as a parameter, so " user " matches a table named
            // user.
            Cursor cursor = database.query(sql.toString(), tableName.trim());
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                // A count of 0 means the table is absent and gives code 0 rather than an error.
                if (count>0){
                    JSONObject object = new JSONObject();
                    object.put("code",1);
                    object.put("msg","存在");
                    if (callback != null){
                        callback.invoke(object);
                    }
                    Log.e("han",object.toJSONString());
                }else {
                    JSONObject object = new JSONObject();
                    object.put("code",0);
                    object.put("msg","不存在");
                    if (callback != null){
                        callback.invoke(object);
                    }
                    Log.e("han",object.toJSONString());
                }
            }else {
                JSONObject object = new JSONObject();
                object.put("code",0);
                object.put("msg","不存在");
                if (callback != null){
                    callback.invoke(object);
                }
                Log.e("han",object.toJSONString());
            }
            cursor.close();
        }catch (Exception e){
            JSONObject object1 = new JSONObject();
            // Unlike the other methods, an exception here reports code 2, the same code as a
            // missing name.
            object1.put("code",2);
            object1.put("msg","失败");
            object1.put("error",e.getLocalizedMessage());
            if (callback != null){
                callback.invoke(object1);
            }
        }
    }
    /**
     * Does nothing to DbUtils.db, so the shared database is left as it is.
     */
    @Override
    public void destroy() {

    }

    //把JSONObject转换成ContentValues
    private static ContentValues jsonToContentValues(JSONObject object){
        // Copies each key whose value has a supported type. A value of any other type, such as a
        // nested object or array, is skipped, which leaves that column out of the write.
        ContentValues c = new ContentValues();
        Set<String> keyset = object.keySet();
        for (String key:keyset){
            Object obj = object.get(key);
            if (obj == null){
                // A JSON null writes an explicit NULL into the column.
                c.putNull(key);
            }else if (obj instanceof Integer){
                c.put(key,(Integer) obj);
            }else if (obj instanceof String){
                c.put(key,(String) obj);
            }
            else if (obj instanceof Double){
                c.put(key,(Double) obj);
            }
            else if (obj instanceof Float){
                c.put(key,(Float) obj);
            }
            else if (obj instanceof Long){
                c.put(key,(Long) obj);
            }
            else if (obj instanceof BigDecimal){
                // fastjson parses decimal numbers as BigDecimal, so a value such as 1.5 arrives
                // here and is stored as the double 1.5.
                c.put(key,((BigDecimal) obj).doubleValue());
            }
            else if (obj instanceof Boolean){
                c.put(key,(Boolean) obj);
            }
        }
        return c;

    }

}
