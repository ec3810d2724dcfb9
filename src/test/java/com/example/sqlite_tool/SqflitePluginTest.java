/*
 * Robolectric tests that drive SqflitePlugin the way the uni-app host does. Each test gets its own
 * database file holding a five-column person table, then calls plugin methods with fastjson
 * objects and a callback. The answer helper keeps only the first answer. The rows and count
 * helpers read the table back through query and queryDataCount, so every check goes through the
 * plugin itself. Answers use code 1 for success, 0 for a SQL failure that carries an error text,
 * and 2 for a missing parameter.
 */
package com.example.sqlite_tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each job of SqflitePlugin as the uni-app host calls it: JSON in, the callback's JSON out. */
@RunWith(RobolectricTestRunner.class)
public class SqflitePluginTest {

    /**
     * Rebuilt by setUp before every test, so no plugin state carries from one test to the next.
     */
    private SqflitePlugin plugin;

    @Before
    public void setUp() throws Exception {
        plugin = new SqflitePlugin();
        // The plugin's host instance wraps a started Robolectric activity, standing in for the
        // uni-app page that owns the plugin.
        plugin.mWXSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // nanoTime in the name gives each test a separate database file, so rows and tables from
        // one test never reach another.
        plugin.initDB("test_" + System.nanoTime() + ".db");
        // Covers the integer, text, real and blob column kinds that the query test reads back;
        // asserting code 1 stops every test here if setup fails.
        assertEquals(1, answer(cb -> plugin.onExecute(json("{sql:'create table person (id integer primary key, name text, age integer, score real, photo blob)'}"), cb)).getIntValue("code"));
    }

    private static JSONObject json(String text) {
        // fastjson accepts unquoted keys and single-quoted strings, which keeps the parameters in
        // the tests short.
        return JSON.parseObject(text);
    }

    /** Calls a method with a callback and returns its first answer; query answers on sqlbrite's io thread. */
    private static JSONObject answer(Consumer<JSCallback> call) throws InterruptedException {
        // Offer on the queue serves as the JSCallback, so an answer posted from another thread is
        // still collected.
        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        call.accept(answers::offer);
        // Waits at most five seconds and returns null if nothing came, so the caller's getIntValue
        // then throws and fails the test; any later answers stay unread.
        return (JSONObject) answers.poll(5, TimeUnit.SECONDS);
    }

    private JSONArray rows(String where) throws InterruptedException {
        // No args are passed, so callers give literal conditions such as 'id = 7' or '1 = 1' to
        // list every row.
        JSONObject result = answer(cb -> plugin.query(json("{tableName:'person',where:\"" + where + "\"}"), cb));
        // The whole answer is the assertion message, so a failing query shows its error text.
        assertEquals(result.toJSONString(), 1, result.getIntValue("code"));
        return result.getJSONArray("data");
    }

    private int count() throws InterruptedException {
        // With no where, the count covers every row in the table.
        return answer(cb -> plugin.queryDataCount(json("{tableName:'person'}"), cb)).getIntValue("data");
    }

    @Test
    public void initDbSwitchesToASeparateDatabaseFile() throws Exception {
        // Records the file that setUp opened so the test can switch back to it.
        String first = DbUtils.dbname;
        plugin.initDB("other_" + System.nanoTime() + ".db");
        // The fresh file has no person table, so the table lives only in the first file.
        assertEquals("不存在", answer(cb -> plugin.isTableExist("person", cb)).getString("msg"));
        plugin.initDB(first);
        assertEquals("存在", answer(cb -> plugin.isTableExist("person", cb)).getString("msg"));
    }

    @Test
    public void isTableExistTellsAPresentFromAnAbsentTable() throws Exception {
        // Present gives code 1 and absent gives code 0.
        assertEquals(1, answer(cb -> plugin.isTableExist("person", cb)).getIntValue("code"));
        assertEquals(0, answer(cb -> plugin.isTableExist("nobody", cb)).getIntValue("code"));
    }

    @Test
    public void onExecuteRunsSqlWithBoundArgs() throws Exception {
        // The args bind to the placeholders in order: 7 to id and 'Li Lei' to name.
        JSONObject result = answer(cb -> plugin.onExecute(json("{sql:'insert into person (id, name) values (?, ?)',args:[7,'Li Lei']}"), cb));
        assertEquals(1, result.getIntValue("code"));
        assertEquals("Li Lei", rows("id = 7").getJSONObject(0).getString("name"));
    }

    @Test
    public void insertDataReplacesOnConflictAndInsertDatasAddsAll() throws Exception {
        assertEquals(1, answer(cb -> plugin.insertData(json("{tableName:'person',data:{id:1,name:'Li Lei',score:88.5}}"), cb)).getIntValue("code"));
        // Same id 1 again: the whole row is replaced, so score, absent from this data, ends up
        // null instead of keeping 88.5.
        assertEquals(1, answer(cb -> plugin.insertData(json("{tableName:'person',data:{id:1,name:'Lei Li'}}"), cb)).getIntValue("code"));
        assertEquals(1, answer(cb -> plugin.insertDatas(json("{tableName:'person',datas:[{id:2,name:'Han',score:92.5},{id:3,name:'Lily'}]}"), cb)).getIntValue("code"));
        // Ids 1, 2 and 3: the replaced row plus the two batch rows.
        assertEquals(3, count());
        JSONObject replaced = rows("id = 1").getJSONObject(0);
        assertEquals("Lei Li", replaced.getString("name"));
        assertNull(replaced.get("score"));
        assertEquals(92.5, rows("id = 2").getJSONObject(0).getDoubleValue("score"), 0);
    }

    @Test
    public void queryGivesEachColumnInItsSqliteType() throws Exception {
        // The blob literal x'0102' stores the two bytes 1 and 2.
        answer(cb -> plugin.onExecute(json("{sql:\"insert into person values (1, 'Li Lei', 20, 88.5, x'0102')\"}"), cb));
        answer(cb -> plugin.insertData(json("{tableName:'person',data:{id:2,name:'Han',age:19}}"), cb));
        // Only row 1 has age 20 or more; Han is 19, so exactly one row comes back.
        JSONObject result = answer(cb -> plugin.query(json("{tableName:'person',where:'age >= ?',args:[20]}"), cb));
        JSONArray data = result.getJSONArray("data");
        assertEquals(1, data.size());
        JSONObject row = data.getJSONObject(0);
        // Integer columns arrive as Long, real as Double, and blob as byte[].
        assertEquals(Long.valueOf(20), row.get("age"));
        assertEquals(Double.valueOf(88.5), row.get("score"));
        assertEquals("Li Lei", row.get("name"));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) row.get("photo"));
        JSONObject han = rows("id = 2").getJSONObject(0);
        // A null column still appears as a key with a null value rather than being left out.
        assertEquals(true, han.containsKey("score"));
        assertNull(han.get("score"));
    }

    @Test
    public void queryAnswersOnceAndNotAgainWhenTheTableChanges() throws Exception {
        LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // A plain queue stands in for the callback so a second answer would stay visible to the
        // poll below.
        plugin.query(json("{tableName:'person'}"), answers::offer);
        assertEquals(0, ((JSONObject) answers.poll(5, TimeUnit.SECONDS)).getJSONArray("data").size());
        answer(cb -> plugin.insertData(json("{tableName:'person',data:{id:1}}"), cb));
        // No further answer within a second after the insert shows the query answered only once.
        assertNull(answers.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void queryDataCountCountsTheRowsThatMatch() throws Exception {
        answer(cb -> plugin.insertDatas(json("{tableName:'person',datas:[{id:1,age:20},{id:2,age:30},{id:3,age:40}]}"), cb));
        // Ages 20, 30 and 40 against age > 25 leave a count of 2.
        JSONObject result = answer(cb -> plugin.queryDataCount(json("{tableName:'person',where:'age > ?',args:[25]}"), cb));
        assertEquals(1, result.getIntValue("code"));
        assertEquals(2, result.getIntValue("data"));
    }

    @Test
    public void updateDataAndUpdateDatasChangeTheRowsThatMatch() throws Exception {
        answer(cb -> plugin.insertDatas(json("{tableName:'person',datas:[{id:1,age:20},{id:2,age:30},{id:3,age:40}]}"), cb));
        assertEquals(1, answer(cb -> plugin.updateData(json("{tableName:'person',where:'id = ?',args:[1],data:{name:'One'}}"), cb)).getIntValue("code"));
        // Each batch item holds its own where, optional args and data; the second item has no
        // args.
        assertEquals(1, answer(cb -> plugin.updateDatas(json("{tableName:'person',datas:[{where:'id = ?',args:[2],data:{age:31}},{where:'id = 3',data:{age:41}}]}"), cb)).getIntValue("code"));
        assertEquals("One", rows("id = 1").getJSONObject(0).getString("name"));
        // Ages 30 and 40 became 31 and 41.
        assertEquals(2, rows("age in (31, 41)").size());
    }

    @Test
    public void removeDataAndRemoveDatasDeleteTheRowsThatMatch() throws Exception {
        answer(cb -> plugin.insertDatas(json("{tableName:'person',datas:[{id:1},{id:2},{id:3},{id:4}]}"), cb));
        assertEquals(1, answer(cb -> plugin.removeData(json("{tableName:'person',where:'id = ?',args:[1]}"), cb)).getIntValue("code"));
        // The batch deletes ids 2 and 3, leaving only id 4.
        assertEquals(1, answer(cb -> plugin.removeDatas(json("{tableName:'person',datas:[{where:'id = ?',args:[2]},{where:'id = 3'}]}"), cb)).getIntValue("code"));
        assertEquals(4, rows("1 = 1").getJSONObject(0).getIntValue("id"));
        assertEquals(1, count());
    }

    @Test
    public void removeTableDropsIt() throws Exception {
        // removeTable and isTableExist take the table name as a bare string, not a JSON object.
        assertEquals(1, answer(cb -> plugin.removeTable("person", cb)).getIntValue("code"));
        assertEquals(0, answer(cb -> plugin.isTableExist("person", cb)).getIntValue("code"));
    }

    @Test
    public void aMissingParameterAnswersCode2() throws Exception {
        // A row with age 20 that the calls below must leave untouched.
        answer(cb -> plugin.insertData(json("{tableName:'person',data:{id:1,age:20}}"), cb));
        assertEquals(2, answer(cb -> plugin.onExecute(json("{args:[1]}"), cb)).getIntValue("code"));
        assertEquals(2, answer(cb -> plugin.insertData(json("{data:{id:1}}"), cb)).getIntValue("code"));
        assertEquals(2, answer(cb -> plugin.insertDatas(json("{tableName:'person'}"), cb)).getIntValue("code"));
        assertEquals(2, answer(cb -> plugin.query(json("{where:'id = 1'}"), cb)).getIntValue("code"));
        assertEquals(2, answer(cb -> plugin.queryDataCount(json("{}"), cb)).getIntValue("code"));
        assertEquals(2, answer(cb -> plugin.updateData(json("{tableName:'person',where:'id = 1'}"), cb)).getIntValue("code"));
        assertEquals(2, answer(cb -> plugin.updateDatas(json("{datas:[]}"), cb)).getIntValue("code"));
        assertEquals(2, answer(cb -> plugin.removeData(json("{tableName:'person'}"), cb)).getIntValue("code"));
        assertEquals(2, answer(cb -> plugin.removeDatas(json("{tableName:'person'}"), cb)).getIntValue("code"));
        assertEquals(2, answer(cb -> plugin.isTableExist(null, cb)).getIntValue("code"));
        // The first item is complete, but the second lacks where, so the whole batch answers 2.
        assertEquals(2, answer(cb -> plugin.updateDatas(json("{tableName:'person',datas:[{where:'id = 1',data:{age:21}},{data:{age:1}}]}"), cb)).getIntValue("code"));
        // The second item lacks where, so the delete of id 1 is not applied either.
        assertEquals(2, answer(cb -> plugin.removeDatas(json("{tableName:'person',datas:[{where:'id = 1'},{args:[]}]}"), cb)).getIntValue("code"));
        // Still 20, so neither partly valid batch changed anything.
        assertEquals(20, rows("1 = 1").getJSONObject(0).getIntValue("age"));
    }

    @Test
    public void failingSqlAnswersCode0WithTheError() throws Exception {
        // One failure per method: a misspelled keyword, an unknown column, an unknown table and an
        // invalid table name.
        JSONObject[] results = {
                answer(cb -> plugin.onExecute(json("{sql:'create tabel x (a)'}"), cb)),
                answer(cb -> plugin.query(json("{tableName:'person',where:'nope = 1'}"), cb)),
                answer(cb -> plugin.queryDataCount(json("{tableName:'nobody'}"), cb)),
                answer(cb -> plugin.insertData(json("{tableName:'nobody',data:{id:1}}"), cb)),
                answer(cb -> plugin.updateData(json("{tableName:'person',where:'nope = 1',data:{age:1}}"), cb)),
                answer(cb -> plugin.removeData(json("{tableName:'person',where:'nope = 1'}"), cb)),
                answer(cb -> plugin.removeTable("x y", cb)),
        };
        for (JSONObject result : results) {
            assertEquals(result.toJSONString(), 0, result.getIntValue("code"));
            // Every failure answer carries a non-null error text besides code 0.
            assertNotNull(result.toJSONString(), result.getString("error"));
        }
    }

    @Test
    public void aBatchThatFailsPartWayLeavesNothingBehind() throws Exception {
        answer(cb -> plugin.insertData(json("{tableName:'person',data:{id:1,age:20}}"), cb));
        // The second item names a column the table lacks, so the insert of id 2 must not remain.
        JSONObject insert = answer(cb -> plugin.insertDatas(json("{tableName:'person',datas:[{id:2},{nope:1}]}"), cb));
        // The second where names an unknown column, so the age 21 update must not remain.
        JSONObject update = answer(cb -> plugin.updateDatas(json("{tableName:'person',datas:[{where:'id = 1',data:{age:21}},{where:'nope = 1',data:{age:1}}]}"), cb));
        // The second where fails, so the delete of id 1 must not remain.
        JSONObject remove = answer(cb -> plugin.removeDatas(json("{tableName:'person',datas:[{where:'id = 1'},{where:'nope = 1'}]}"), cb));
        for (JSONObject result : new JSONObject[]{insert, update, remove}) {
            assertEquals(result.toJSONString(), 0, result.getIntValue("code"));
        }
        JSONArray rows = rows("1 = 1");
        // One row with age 20 shows all three batches were undone as a whole.
        assertEquals(1, rows.size());
        assertEquals(20, rows.getJSONObject(0).getIntValue("age"));
    }

    @Test
    public void aConflictInABatchAnswersCode0AndLeavesNothingBehind() throws Exception {
        answer(cb -> plugin.insertDatas(json("{tableName:'person',datas:[{id:1,age:20},{id:2,age:30}]}"), cb));
        // Unlike insertData, the batch does not replace on conflict: id 1 already exists, so it
        // answers 0 and id 3 is not kept.
        assertEquals(0, answer(cb -> plugin.insertDatas(json("{tableName:'person',datas:[{id:3},{id:1}]}"), cb)).getIntValue("code"));
        // Moving id 2 onto id 1 breaks the primary key, so the age 21 update of id 1 is also
        // undone.
        assertEquals(0, answer(cb -> plugin.updateDatas(json("{tableName:'person',datas:[{where:'id = 1',data:{age:21}},{where:'id = 2',data:{id:1}}]}"), cb)).getIntValue("code"));
        // Still the two original rows, with id 1 at age 20.
        assertEquals(2, count());
        assertEquals(20, rows("id = 1").getJSONObject(0).getIntValue("age"));
    }
}
