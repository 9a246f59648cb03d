/*
 * Stores analytics points as text rows in a one-table SQLite database and merges stored rows into
 * one batch. A single instance per process holds one writable handle, opened in the constructor
 * and used by every method. Rows go in through insertData; createPointByCount only reads, so the
 * ids it returns must be passed to deleteData to remove the merged rows.
 */
package com.tormerel.jtlyanalyticsV2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointDBHelper extends SQLiteOpenHelper {
    /**
     * volatile lets the double-checked locking in getDatabaseInstance publish a fully built
     * instance.
     */
    private volatile static PointDBHelper instance;
    private static String TAG  = "PointDBHelper";
    private static Integer DB_VERSION = 1;
    private static String DATA_DB = "edf_point_db";
    private static String DATA_TABLE = "point";
    // 设置最多数据不得超过100条
    private static long LIMIT_COUNT = 100;

    private SQLiteDatabase db;

    /**
     * The context from the first call is the one kept; later calls get the same instance whatever
     * context they pass.
     */
    public static PointDBHelper getDatabaseInstance(Context c) {
        if (instance == null) {
            synchronized (PointDBHelper.class) {
                if (instance == null) {
                    instance = new PointDBHelper(c);
                }
            }
        }
        return instance;
    }

    private PointDBHelper(Context context) {
        super(context, DATA_DB, null, DB_VERSION);
        // Opening here runs onCreate on first use, which creates the table, and the handle stays
        // open for the life of the instance.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + DATA_TABLE + " (id integer primary key autoincrement,data text)";
        db.execSQL(sql);
    }

    /**
     * Runs only when DB_VERSION is raised above the stored version; it changes nothing, so the
     * existing table and rows stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 for a null or empty string or a failed insert. The count check
     * runs first, so the table holds 1 to 100 rows: with 100 stored, the next insert clears all
     * 100 and then adds one.
     */
    public long insertData(String data) {
        if(TextUtils.isEmpty(data)) return -1;
        // 检查数据总数 达到LIMIT_COUNT清空数据库
        if (getAllCaseNum() >= LIMIT_COUNT) {
            deleteAll();
        }
        try {
            ContentValues value = new ContentValues();
            value.put("data", data);
            // ID自增 不需要put值
            long id = db.insert(DATA_TABLE, null, value);
            if (id > 0) {
                Log.d(TAG,  "PointDBHelper.insertData() - " + data.toString());
            }
            return id;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns true if a row with that id was removed; an id with no row gives false.
     */
    public boolean deleteDataById(String dataId) {
        return db.delete(DATA_TABLE, "id=?", new String[]{dataId}) > 0;
    }

    public void deleteData(List<String> ids) {
        // Each result is ignored, so ids that are already gone are skipped without notice.
        for (String dataId : ids) deleteDataById(dataId);
    }

    /**
     * Maps each row id to its data. The query reads ids from high to low, but SparseArray keeps
     * its keys sorted, so keyAt(0) is the lowest id. A cursor error returns whatever was read
     * before it.
     */
    public SparseArray getAllData() {
        SparseArray<String>  datasparseArray = new SparseArray<>();
        Cursor cs = null;

        try {
            cs = db.query(DATA_TABLE, null, null, null, null, null, "id desc");

            if (cs.moveToFirst()) {
                while (!cs.isAfterLast()) {

                    datasparseArray.append(cs.getInt(cs.getColumnIndex("id")),
                            cs.getString(cs.getColumnIndex("data")));

                    cs.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.e("cursor  error");
            e.printStackTrace();
        } finally {
            if (null != cs) {
                cs.close();
            }

        }
        return datasparseArray;
    }


    /**
     * Returns 0 if the count query fails, in which case insertData skips the clear.
     */
    public long getAllCaseNum() {
        long num = 0;
        String sql = "select count(*) from " + DATA_TABLE;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            num = cursor.getLong(0);
        } catch (Exception e) {
            Logger.e("cursor  error");
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return num;
    }

    public void deleteAll() {
        db.execSQL("delete from " + DATA_TABLE);
    }

    /**
     * The lowest-id row becomes the base object. Each later row adds only the first element of its
     * dataList to the base dataList. count caps the total rows, base included: with 5 rows and
     * count 3, ids 1 to 3 are used. Returns null when the table is empty. A row that does not parse
     * ends the merge and stays out of the ids, unless it is the base row, whose id is returned so
     * that it is removed.
     */
    public Map.Entry<ArrayList<String>, String> createPointByCount(int count) {
        SparseArray<String> array = getAllData();
        ArrayList<String> ids = new ArrayList<>();
        JSONObject sumPoint = new JSONObject();

        if (array.size() == 0) {
            return null;
        } else {
            try {
                ids.add(array.keyAt(0) + "");
                // If the base row does not parse, sumPoint stays the empty object made above, so
                // the value is {} and ids holds only the base id.
                sumPoint = new JSONObject(array.get(array.keyAt(0)));
                for (int i = 1; i < array.size() && i < count; i++) {
                    int id = array.keyAt(i);
                    String data = array.get(id);
                    JSONObject point = new JSONObject(data);
                    // Throws when the base has no dataList array, or when this row's dataList is
                    // missing or empty, because getData then returns an empty string that does not
                    // parse; the row's id is then left out.
                    addDataObject(sumPoint, getData(point));
                    ids.add(id + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new AbstractMap.SimpleEntry<>(ids, sumPoint.toString());
    }


    /**
     * Appends the parsed data to the dataList of all in place; createPointByCount does not use the
     * returned string.
     */
    private String addDataObject(JSONObject all,String data) throws JSONException {
        JSONArray array = all.getJSONArray("dataList");
        array.put(new JSONObject(data));

        return all.toString();
    }

    /**
     * Returns the first dataList element as a string, or an empty string when all is null or has
     * no non-empty dataList.
     */
    private String getData(JSONObject all) throws JSONException {
        if (all == null) return "";
        JSONArray array = all.optJSONArray("dataList");

        if (array != null && array.length() > 0) {
            return array.getString(0);
        }
        return "";
    }


}
