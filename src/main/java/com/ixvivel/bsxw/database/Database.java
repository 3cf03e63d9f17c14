/*
 * Keeps one process-wide SQLiteOpenHelper behind a lazily created singleton, so all callers share
 * the same database. The first getInstance call builds the helper, and later calls return that
 * instance whatever name or version they pass. getDb opens a writable or readable handle through
 * the helper. close shuts the helper and clears the singleton, so the next getInstance builds a
 * new one.
 */
package com.ixvivel.bsxw.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理者
 */
public class Database {

    public static final String DATABASE_NAME = "jky_bsxw.db";

    /**
     * Created once per Database instance, and replaced only after close clears the singleton.
     */
    private DatabaseHelper dbHelper;
    private static final int DATABASE_VERSION = 1;
    private static Database dbInstance = null;

    private Database(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    private Database(Context context, String db_name, int db_version) {
        dbHelper = new DatabaseHelper(context,db_name,db_version);
    }

    public static synchronized Database getInstance(Context context) {
        if (dbInstance == null)
            dbInstance = new Database(context);
        return dbInstance;
    }

    public static synchronized Database getInstance(Context context, String db_name, int db_version) {
        if (dbInstance == null)
            dbInstance = new Database(context, db_name, db_version);
        return dbInstance;
    }

    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return dbHelper;
    }

    public SQLiteDatabase getDb(boolean writeable) {
        if (writeable) {
            return dbHelper.getWritableDatabase();
        } else {
            return dbHelper.getReadableDatabase();
        }
    }

    public void close() {
        if (dbInstance != null) {
            dbHelper.close();
            // Clearing the static lets a later getInstance start over instead of returning a
            // closed helper.
            dbInstance = null;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseHelper(Context context, String db_name, int db_version) {
            super(context, db_name, null, db_version);
        }

        /**
         * Creates no tables here; PushMessageDao runs its own CREATE TABLE IF NOT EXISTS when it
         * is first built.
         */
        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
