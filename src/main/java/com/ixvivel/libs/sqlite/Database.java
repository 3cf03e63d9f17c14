/*
 * Keeps one process-wide SQLiteOpenHelper behind a lazily created singleton and hands out readable
 * or writable SQLiteDatabase handles from it. The first getInstance call fixes the database file
 * name and version, and later calls return that same instance whatever arguments they pass, until
 * close clears it. The helper's create and upgrade hooks do nothing, so it defines no schema
 * itself.
 */
package com.ixvivel.libs.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *〈数据库管理类〉
 */
public class Database {

    public static final String DATABASE_NAME = "lookdoctor2.db";
    private static final int DATABASE_VERSION = 2;
    /**
     * Shared singleton, which is null before the first getInstance call and again after close.
     */
    private static Database dbInstance = null;
    private DatabaseHelper dbHelper;

    private Database(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    private Database(Context context, String dbName, int dbVersion) {
        dbHelper = new DatabaseHelper(context, dbName, dbVersion);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two helpers for the
     * same file.
     */
    public synchronized static Database getInstance(Context context) {
        if (dbInstance == null) {
            dbInstance = new Database(context);
        }
        return dbInstance;
    }

    public synchronized static Database getInstance(Context context, String dbName, int dbVersion) {
        if (dbInstance == null) {
            dbInstance = new Database(context, dbName, dbVersion);
        }
        return dbInstance;
    }

    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return dbHelper;
    }

    /**
     * The helper opens the file on the first of these calls rather than in the constructor, so
     * that first call bears the cost of creating or opening it.
     */
    public SQLiteDatabase getDb(boolean writeAble) {
        return writeAble ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
    }

    /**
     * Closes the helper's database and drops the singleton, so the next getInstance builds a fresh
     * helper, possibly with a different name or version.
     */
    public void close() {
        if (dbInstance != null) {
            dbHelper.close();
            dbInstance = null;
        }
    }

    /**
     * The database helper used to open the database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseHelper(Context context, String dbName, int dbVersion) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
