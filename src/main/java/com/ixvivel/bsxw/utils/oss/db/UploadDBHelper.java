/*
 * Stores upload task records in a local SQLite table and converts them to and from
 * UploadManagerBean objects; each record is looked up by user id together with file path, or by
 * its _id. One instance, from getInstance, wraps a SQLiteOpenHelper whose onCreate builds the
 * table from UploadDBTables. Every data method first calls openDataBase, which opens the writable
 * database once and keeps it in a static field shared by all later calls. Rows are read through
 * translateCursor2UploadTask and written through translateUploadTask2ContentValues. close releases
 * the helper and the database and clears the singleton, so the next getInstance starts over.
 */
package com.ixvivel.bsxw.utils.oss.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivel.bsxw.bean.record.UploadManagerBean;
import com.ixvivel.libs.tools.ZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadDBHelper {
    /**
     * File name passed to SQLiteOpenHelper; it is created in the app's database directory on first
     * open.
     */
    public final static String DATABASE_NAME = "zlzs_upload.db";// 数据库名字
    private final static int DATABASE_VERSION = 1;
    /**
     * Singleton; the Context given on the first getInstance call is the one the helper keeps until
     * close clears this.
     */
    private static UploadDBHelper dbInstance = null;
    private DatabaseHelper dbHelper;
    /**
     * Static so that every UploadDBHelper method reuses one open connection; null means not yet
     * opened or already closed.
     */
    private static SQLiteDatabase db = null;// 需要数据库实例对象

    /**
     * Creates the table only when the database file is first opened and no schema version is
     * stored yet.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {// 构造方法，并没有调用createAllTables()，此时只是new一个数据库帮助类，并没有创建表
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {// 真正创建表是在此
            createAllTables(db);
        }

        /**
         * Called only when DATABASE_VERSION is higher than the stored version; the empty body
         * leaves the existing table unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }


    private UploadDBHelper(Context context) {// 在私有构造中创建 数据库操作类
        dbHelper = new DatabaseHelper(context);
    }


    /**
     * 获取此单例类，创建 数据库操作类 ，必须是同步方法
     * @param context
     * @return
     */
    public synchronized static UploadDBHelper getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still build only one helper.
        if (dbInstance == null) {
            dbInstance = new UploadDBHelper(context);
        }
        return dbInstance;
    }


    /**
     * Returns false instead of throwing when the database cannot be opened; every caller then logs
     * and reports failure or an empty result.
     */
    private boolean openDataBase() {
        boolean isSuccess = true;// 初始化成功或失败的标记
        try {
            // Opens only once; later calls reuse the static connection until close sets it back to
            // null.
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 插入数据
     *
     * @param uploadManagerBean
     * @return
     */
    public boolean insertUploadTask(UploadManagerBean uploadManagerBean) {
        if (openDataBase()) {
            ContentValues cv = translateUploadTask2ContentValues(uploadManagerBean);
            // SQLiteDatabase.insert returns -1 on error, for example when a row with the same _id
            // (the primary key) already exists.
            long result = db.insert(UploadDBTables.T_UploadInfo.TABLE_NAME, null, cv);
            if (result != -1) {
                return true;
            }
            return false;
        } else {
            ZLog.i("TUploadDao", "insertUploadTask--->fail  检查是否有sd");
            return false;
        }
    }

    /**
     * 删除数据
     *
     * @param uploadManagerBean
     * @return
     */
    public boolean deleteUploadTask(UploadManagerBean uploadManagerBean) {
        // Passing a null bean throws NullPointerException here, before the database is touched.
        return deleteUploadTask(uploadManagerBean.getUid(), uploadManagerBean.getFliePath());
    }

    /**
     * 删除数据
     *
     * @param sid
     * @param flie_path
     * @return
     */
    public boolean deleteUploadTask(String sid, String flie_path) {
        boolean isSuccess = true;
        if (openDataBase()) {
            // Deletes every row matching both uid and flie_path; the values are bound through ?
            // placeholders.
            int result = db.delete(UploadDBTables.T_UploadInfo.TABLE_NAME, UploadDBTables.T_UploadInfo.Columns.UID + "=? AND " + UploadDBTables.T_UploadInfo.Columns.FLIE_PATH + "=?", new String[]{sid, flie_path});
            // Zero deleted rows counts as failure, so deleting a task that is not stored returns
            // false.
            if (result > 0) {
                return true;
            } else {
                isSuccess = false;
            }
        } else {
            ZLog.i("TUploadDao", "deleteUploadTask--->fail  检查是否有sd卡");
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 更新数据
     *
     * @param uploadManagerBean
     * @return
     */
    public boolean updateUploadTask(UploadManagerBean uploadManagerBean) {
        boolean isSuccess = true;
        try {
            // Checks that the row exists first, so updating a missing task returns false and never
            // inserts it.
            if (isUploadTaskExist(uploadManagerBean)) {
                if (openDataBase()) {
                    ContentValues cv = translateUploadTask2ContentValues(uploadManagerBean);
                    // Rewrites all columns, including _id, on each row matching uid and flie_path.
                    int result = db.update(UploadDBTables.T_UploadInfo.TABLE_NAME, cv, UploadDBTables.T_UploadInfo.Columns.UID + "=? AND " + UploadDBTables.T_UploadInfo.Columns.FLIE_PATH + "=?", new String[]{uploadManagerBean.getUid(),uploadManagerBean.getFliePath()});
                    if (result > 0) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                    ZLog.i("TUploadDao", "updateUploadTask--->fail  检查是否有sd卡");
                }
            } else {
                isSuccess = false;
            }
        } catch (Exception e) {
            // Any exception during the check or the update is turned into a false result.
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * 根据 uid filePath 查询上传
     * @param sid
     * @param file_path
     * @return
     */
    public UploadManagerBean selectUploadTaskForPath(String sid,String file_path) {
        UploadManagerBean uploadManagerBean = null;
        if (openDataBase()) {
            // A null column list selects every column, which translateCursor2UploadTask needs to
            // find each index.
            Cursor cursor = db.query(UploadDBTables.T_UploadInfo.TABLE_NAME, null, UploadDBTables.T_UploadInfo.Columns.UID + "=? AND " + UploadDBTables.T_UploadInfo.Columns.FLIE_PATH + "=?", new String[]{sid,file_path}, null, null, null);
            // If several rows share this uid and path, only the first one returned is converted.
            if (cursor != null && cursor.moveToFirst()) {
                uploadManagerBean = translateCursor2UploadTask(cursor);
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
        } else {
            ZLog.i("TUploadDao", "selectUploadTask--->fail  检查是否有sd卡");
        }
        return uploadManagerBean;
    }



    /**
     * 根据 videoId 查询上传
     * @param vId
     * @return
     */
    public UploadManagerBean selectUploadTaskForVideoId(String vId) {
        UploadManagerBean uploadManagerBean = null;
        if (openDataBase()) {
            // Despite the method name, this matches the _id primary key, so at most one row comes
            // back.
            Cursor cursor = db.query(UploadDBTables.T_UploadInfo.TABLE_NAME, null, UploadDBTables.T_UploadInfo.Columns._ID + "=?", new String[]{vId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                uploadManagerBean = translateCursor2UploadTask(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            ZLog.i("TUploadDao", "selectUploadTask--->fail  检查是否有sd卡");
        }
        return uploadManagerBean;
    }


    /**
     * 查询对应用户的所有数据
     *
     * @param sid
     * @return
     */
    public List<UploadManagerBean> selectAllUploadTasks(String sid) {
        List<UploadManagerBean> taskList = new ArrayList<UploadManagerBean>();
        if (openDataBase()) {
            // The result list stays empty, not null, when the user has no rows or the database
            // cannot be opened.
            Cursor cursor = db.query(UploadDBTables.T_UploadInfo.TABLE_NAME, null, UploadDBTables.T_UploadInfo.Columns.UID + "=? ", new String[]{sid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UploadManagerBean tempTask = translateCursor2UploadTask(cursor);
                    taskList.add(tempTask);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            ZLog.i("TUploadDao", "selectAllUploadTasks--->fail  检查是否有sd卡");
        }
        return taskList;
    }


    /**
     * 查询对应用户的所有完成的数据
     *
     * @param sid
     * @return
     */
    public List<UploadManagerBean> selectAllUploadCompleteData(String sid, int CompleteCode) {
        List<UploadManagerBean> taskList = new ArrayList<UploadManagerBean>();
        if (openDataBase()) {
            // The status is compared with a quoted number, and SQLite's numeric affinity on the
            // INTEGER column makes it match: CompleteCode 3 gives upload_status='3', which matches
            // a stored 3.
            Cursor cursor = db.query(UploadDBTables.T_UploadInfo.TABLE_NAME, null, UploadDBTables.T_UploadInfo.Columns.UID + "=? AND "+UploadDBTables.T_UploadInfo.Columns.UPLOAD_STATUS+"='"+CompleteCode+"'", new String[]{sid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UploadManagerBean tempTask = translateCursor2UploadTask(cursor);
                    taskList.add(tempTask);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            ZLog.i("TUploadDao", "selectAllUploadTasks--->fail  检查是否有sd卡");
        }
        return taskList;
    }



    /**
     * 查询用户 非完成状态的上传数据
     * @param sid
     * @param CompleteCode
     * @return
     */
    public List<UploadManagerBean> selectAllUploadingData(String sid, int CompleteCode){
        List<UploadManagerBean> taskList = new ArrayList<UploadManagerBean>();
        if (openDataBase()) {
            // Same filter as selectAllUploadCompleteData but with !=; a row whose upload_status is
            // NULL matches neither query.
            Cursor cursor = db.query(UploadDBTables.T_UploadInfo.TABLE_NAME, null, UploadDBTables.T_UploadInfo.Columns.UID + "=? AND "+UploadDBTables.T_UploadInfo.Columns.UPLOAD_STATUS+"!='"+CompleteCode+"'", new String[]{sid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UploadManagerBean tempTask = translateCursor2UploadTask(cursor);
                    taskList.add(tempTask);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            ZLog.i("TUploadDao", "selectAllUploadTasks--->fail  检查是否有sd卡");
        }
        return taskList;
    }

    /**
     * 查询上传数据是否存在
     *
     * @param uploadManagerBean
     * @return
     */
    public boolean isUploadTaskExist(UploadManagerBean uploadManagerBean) {
        return isUploadTaskExist(uploadManagerBean.getUid(), uploadManagerBean.getFliePath());
    }

    /**
     * 查询上传数据是否存在 根据 sid 和 file_path
     *
     * @param sid
     * @return
     */
    public boolean isUploadTaskExist(String sid, String file_path) {
        if (openDataBase()) {
            // Only the title column is fetched, because only the row count matters.
            Cursor cursor = db.query(UploadDBTables.T_UploadInfo.TABLE_NAME, new String[]{UploadDBTables.T_UploadInfo.Columns.TITLE}, UploadDBTables.T_UploadInfo.Columns.UID + "=? AND " + UploadDBTables.T_UploadInfo.Columns.FLIE_PATH + "=?", new String[]{sid, file_path}, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count > 0;
            }
        } else {
            ZLog.i("UploadDBHelper", "isUploadTaskExist--->fail  检查是否有sd卡");
        }

        // Reached when opening fails or the query returns a null cursor.
        return false;
    }


    /**
     * 转换成ContentValues
     *
     * @param bean
     * @return
     */
    public ContentValues translateUploadTask2ContentValues(
            UploadManagerBean bean) {
        // A null bean gives a null result instead of throwing.
        ContentValues cv = null;
        if (bean != null) {
            cv = new ContentValues();
            // The bean's id goes into the _id primary key, so inserts with the same id conflict.
            cv.put(UploadDBTables.T_UploadInfo.Columns._ID, bean.getId());
            cv.put(UploadDBTables.T_UploadInfo.Columns.UID, bean.getUid());
            cv.put(UploadDBTables.T_UploadInfo.Columns.IMG_URL, bean.getImgUrl());
            cv.put(UploadDBTables.T_UploadInfo.Columns.TITLE, bean.getTitle());

            cv.put(UploadDBTables.T_UploadInfo.Columns.FLIE_NAME, bean.getFlieName());
            cv.put(UploadDBTables.T_UploadInfo.Columns.FLIE_PATH, bean.getFliePath());
            cv.put(UploadDBTables.T_UploadInfo.Columns.FLIE_UPLOAD_PERCENT, bean.getPercent());
            cv.put(UploadDBTables.T_UploadInfo.Columns.UPLOAD_STATUS, bean.getUploadStatus());
            cv.put(UploadDBTables.T_UploadInfo.Columns.DETAILS_URL, bean.getDetailsUrl());
        }
        return cv;
    }


    /**
     * 转换成UploadManagerBean  对象
     *
     * @param cursor
     * @return
     */
    public UploadManagerBean translateCursor2UploadTask(Cursor cursor) {
        // Reads the cursor's current row; the caller must have moved it onto a row first.
        UploadManagerBean bean = new UploadManagerBean();
        bean.setId(cursor.getString((cursor.getColumnIndex(UploadDBTables.T_UploadInfo.Columns._ID))));
        bean.setUid(cursor.getString((cursor.getColumnIndex(UploadDBTables.T_UploadInfo.Columns.UID))));
        bean.setImgUrl(cursor.getString((cursor.getColumnIndex(UploadDBTables.T_UploadInfo.Columns.IMG_URL))));
        bean.setTitle(cursor.getString((cursor.getColumnIndex(UploadDBTables.T_UploadInfo.Columns.TITLE))));

        bean.setFlieName(cursor.getString((cursor.getColumnIndex(UploadDBTables.T_UploadInfo.Columns.FLIE_NAME))));
        bean.setFliePath(cursor.getString((cursor.getColumnIndex(UploadDBTables.T_UploadInfo.Columns.FLIE_PATH))));
        // Percent and status are read as ints, matching their INTEGER columns.
        bean.setPercent(cursor.getInt((cursor.getColumnIndex(UploadDBTables.T_UploadInfo.Columns.FLIE_UPLOAD_PERCENT))));
        bean.setUploadStatus(cursor.getInt((cursor.getColumnIndex(UploadDBTables.T_UploadInfo.Columns.UPLOAD_STATUS))));
        bean.setDetailsUrl(cursor.getString((cursor.getColumnIndex(UploadDBTables.T_UploadInfo.Columns.DETAILS_URL))));
        return bean;
    }


    public static void createAllTables(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS makes this harmless on a database that already has the table.
        db.execSQL(UploadDBTables.T_UploadInfo.getCreateT_UploadInfoSQL());
    }

    public static void dropAllTables(SQLiteDatabase db) {
        db.execSQL(UploadDBTables.T_UploadInfo.getDropT_UploadInfoSQL());
    }

    /**
     * Clears both static fields, so later calls start again with getInstance and openDataBase.
     */
    public void close() {
        if (dbInstance != null) {
            // Closing the helper also closes any database it opened.
            dbHelper.close();
            dbInstance = null;
        }
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Checks only that a file exists at the given full path, not that it holds a valid database.
     */
    public static boolean checkDBIsExsit(String path) {
        File file = new File(path);
        return file.exists();
    }
}
