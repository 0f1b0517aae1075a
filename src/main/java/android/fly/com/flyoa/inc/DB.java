/*
 * Runs the app's local SQLite database through one helper per application context. getDB hands out
 * the helper, and onCreate builds the tables from schema the first time the file is made. A caller
 * must bracket each use with openDB and closeDB, because getRow, getList, insertRow and updateRow
 * all work on the handle that openDB stores in database.
 */
package android.fly.com.flyoa.inc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local SQLite database: one shared helper, opened and closed around each use.
 */
public class DB extends SQLiteOpenHelper {
    /**
     * onCreate runs these in order, only when the database file is first created; the INSERT seeds
     * three columns with IDs 1 to 3.
     */
    private static final String[] schema = {
            "CREATE TABLE ArticleRead (ArticleID INTEGER PRIMARY KEY, Hits INTEGER)",
            "CREATE TABLE NoticeRead (NoticeID INTEGER PRIMARY KEY, Hits INTEGER)",
            // the news columns, whose IDs are the server's ColumnIDs
            "CREATE TABLE ArticleColumn (ID INTEGER PRIMARY KEY, Name TEXT, Sort INTEGER)",
            "INSERT INTO ArticleColumn (ID, Name, Sort) VALUES (1, '公司新闻', 1), (2, '通知公告', 2), (3, '规章制度', 3)"
    };
    private static DB db = null;
    private Context appContext;
    private SQLiteDatabase database = null;

    private DB(Context context) {
        // This is database version 1; onUpgrade is called only when this number rises.
        super(context, "flyoa.db", null, 1);
        appContext = context;
    }

    /**
     * The helper of this application.
     */
    public static synchronized DB getDB(Context context) {
        // A call with a different application context replaces the helper; otherwise every caller
        // shares the same one.
        if (db == null || db.appContext != context.getApplicationContext()) {
            db = new DB(context.getApplicationContext());
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        for (String sql : schema) {
            sqLiteDatabase.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public boolean openDB() {
        try {
            // On success this stores the handle the query methods use; on failure it stays as
            // before and false is returned.
            database = getWritableDatabase();
            return true;
        } catch (Exception e) {
            System.out.println("openDB Exception:" + e);
            return false;
        }
    }

    public void closeDB() {
        close();
        // Clearing the handle means a query without a fresh openDB fails instead of using a closed
        // database.
        database = null;
    }

    /**
     * The first row of table matching where, or null.
     */
    public ContentValues getRow(String table, String where) {
        return getRow(table, where, null);
    }

    public ContentValues getRow(String table, String where, String[] whereArgs) {
        ContentValues row = null;
        // The limit "1" fetches at most one row, and with no order given the first one is
        // whichever SQLite returns first.
        Cursor cursor = database.query(table, null, where, whereArgs, null, null, null, "1");
        if (cursor.moveToFirst()) {
            row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
        }
        cursor.close();
        return row;
    }

    /**
     * The rows a query answers; its values go in as args.
     */
    public List<ContentValues> getList(String sql, String[] args) {
        List<ContentValues> list = new ArrayList<ContentValues>();
        // Each args entry binds the next ? in sql, in order; null means sql has no placeholders.
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public long insertRow(String table, ContentValues row) {
        // SQLiteDatabase.insert returns the new row ID, or -1 on error.
        return database.insert(table, null, row);
    }

    public int updateRow(String table, ContentValues row, String where) {
        // No whereArgs are passed, so any value in where must be written inline; the result is the
        // number of rows changed.
        return database.update(table, row, where, null);
    }
}
