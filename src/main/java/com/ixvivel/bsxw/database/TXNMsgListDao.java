/*
 * Keeps one row per customer-service group in the t_XNMsg table, keyed by settingId, which holds
 * the XNChat's kefuGroupId. The shared instance creates the table on construction, and every
 * method then works on that table through the same SQLiteTemplate. replace and msg2values write
 * whole rows, and updateMsg and updateMsgState patch the latest content, time and state of one
 * group. updateOrInsert refreshes a group's descriptive fields while keeping those three.
 * selectMsgList and selectMsg read rows back into XNChat objects with matching column-by-column
 * mappings.
 */
package com.ixvivel.bsxw.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvivel.bsxw.bean.XNChat;
import com.ixvivel.libs.sqlite.Database;
import com.ixvivel.libs.sqlite.SQLiteTemplate;
import com.ixvivel.libs.tools.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * XN消息列表数据库操作
 */
public class TXNMsgListDao {
    /**
     * Built on the first getInstance call and shared afterwards; later Context arguments are
     * ignored.
     */
    private static TXNMsgListDao instance = null;
    private SQLiteTemplate mSQLiteTemplate;

    /**
     * The IF NOT EXISTS create statement makes repeated construction harmless and makes sure the
     * table exists before the first read or write.
     */
    private TXNMsgListDao(Context context) {
        mSQLiteTemplate = new SQLiteTemplate(Database.getInstance(context).getSQLiteOpenHelper());

        SQLiteDatabase db = mSQLiteTemplate.getDb(true);
        db.execSQL(Tables.TXNMegList.getCreateSQL());
    }

    public static TXNMsgListDao getInstance(Context context) {
        if (instance == null) {
            instance = new TXNMsgListDao(context);
        }
        return instance;
    }

    /**
     * SQLiteDatabase.replace deletes any row with the same settingId before inserting, so every
     * column, the remarks included, takes the bean's values even when they are null. Returns the
     * row id, or -1 for a null bean or a failed write.
     */
    public long replace(XNChat bean) {
        if (bean == null)
            return -1;
        SQLiteDatabase db = mSQLiteTemplate.getDb(true);
        return db.replace(Tables.TXNMegList.TABLE_NAME, null, msg2values(bean));
    }

    /**
     * Sets content, time and state on the row whose settingId equals KefuGroupId. Returns how many
     * rows changed: 1 for a stored group, 0 for an unknown one, and -1 when the id is null or
     * empty.
     */
    public long updateMsg(String KefuGroupId, String msg, String tiem, String state) {
        if (TextUtils.isEmpty(KefuGroupId))
            return -1;
        SQLiteDatabase db = mSQLiteTemplate.getDb(true);
        ContentValues cv = new ContentValues();
        cv.put(Tables.TXNMegList.CONTENT, msg);
        cv.put(Tables.TXNMegList.TIME, tiem);
        cv.put(Tables.TXNMegList.STATE, state);
        String whereClause = Tables.TXNMegList.SETTINGID + "=?";
        String[] whereArgs = new String[]{KefuGroupId};
        return db.update(Tables.TXNMegList.TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * Same lookup as updateMsg, but it changes only state and leaves content and time as stored.
     */
    public long updateMsgState(String KefuGroupId, String state) {
        if (TextUtils.isEmpty(KefuGroupId))
            return -1;
        SQLiteDatabase db = mSQLiteTemplate.getDb(true);
        ContentValues cv = new ContentValues();
        cv.put(Tables.TXNMegList.STATE, state);
        String whereClause = Tables.TXNMegList.SETTINGID + "=?";
        String[] whereArgs = new String[]{KefuGroupId};
        return db.update(Tables.TXNMegList.TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows updated when the group already exists, and otherwise the row id
     * of the insert, so a result of 1 can mean either.
     */
    public long updateOrInsert(XNChat bean) {
        if (bean == null)
            return -1;
        SQLiteDatabase db = mSQLiteTemplate.getDb(true);
        // Scans every stored settingId to find the bean's group; the literal table and column
        // names here must stay in step with Tables.TXNMegList.
        Cursor cursor = db.rawQuery("select settingId from t_XNMsg", null);
        while (cursor.moveToNext()) {
            String settingid = cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.SETTINGID));
            if (settingid.equals(bean.getKefuGroupId())) {
                // The match returns from inside the loop, so the cursor has to be closed here
                // rather than after it.
                cursor.close();
                String where = Tables.TXNMegList.SETTINGID + "=?";
                String[] whereArgs = new String[]{bean.getKefuGroupId()};
                ZLog.e("xn", "updateOrInsert：update");
                // Only the descriptive fields are rewritten; content, time, state and the remarks
                // keep the values set by updateMsg, updateMsgState or an earlier insert.
                ContentValues cv = new ContentValues();
                cv.put(Tables.TXNMegList.TITLE, bean.getTitle());
                cv.put(Tables.TXNMegList.WEBURL, bean.getWebUrl());
                cv.put(Tables.TXNMegList.GOODSID, bean.getGoods_id());
                cv.put(Tables.TXNMegList.KEFUGROUPNAME, bean.getKefuGroupName());
                cv.put(Tables.TXNMegList.KEFUID, bean.getKefuid());
                cv.put(Tables.TXNMegList.KEFUNAME, bean.getKefuname());
                cv.put(Tables.TXNMegList.UID, bean.getUID());
                cv.put(Tables.TXNMegList.ITEMPARAM, bean.getItemparam());
                return db.update(Tables.TXNMegList.TABLE_NAME, cv, where, whereArgs);
            }
        }
        // No stored settingId matched, so a full row built by msg2values is inserted.
        cursor.close();
        ZLog.e("xn", "updateOrInsert：insert");
        return db.insert(Tables.TXNMegList.TABLE_NAME, null, msg2values(bean));
    }

    public List<XNChat> selectMsgList(String userId, String limit) {
        // Lists a user's groups with the latest time first; time is TEXT, so the order comes from
        // string comparison, and limit goes straight into the LIMIT clause.
        List<XNChat> msgs = mSQLiteTemplate.selectForList(rowMapper, Tables.TXNMegList.TABLE_NAME, null, "uid =? ", new String[]{userId}, null, null, "time desc", limit);
        // A null result from the template becomes an empty list, so callers can iterate without a
        // null check.
        if (msgs == null)
            msgs = new ArrayList<XNChat>();
        return msgs;
    }

    /**
     * Returns the group stored under settingId, or null when none exists; the primary key allows
     * at most one row, so only the first is read.
     */
    public XNChat selectMsg(String settingId) {
        XNChat msg = null;
        Cursor cursor = mSQLiteTemplate.getDb(true).rawQuery("select * from t_XNMsg where settingId=?", new String[]{settingId});
        if (cursor.moveToFirst()) {
            msg = new XNChat();
            msg.setKefuGroupId(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.SETTINGID)));
            msg.setTitle(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.TITLE)));
            msg.setWebUrl(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.WEBURL)));
            msg.setGoods_id(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.GOODSID)));
            msg.setKefuGroupName(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.KEFUGROUPNAME)));
            msg.setKefuid(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.KEFUID)));
            msg.setKefuname(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.KEFUNAME)));
            msg.setUID(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.UID)));
            msg.setContent(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.CONTENT)));
            msg.setTime(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.TIME)));
            msg.setState(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.STATE)));
            msg.setItemparam(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.ITEMPARAM)));
            msg.setRemark_01(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.REMARK1)));
            msg.setRemark_02(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.REMARK2)));
        }
        // Reached on both the found and the not-found path, so the cursor is always closed before
        // returning.
        cursor.close();
        return msg;
    }

    /**
     * Must read the same columns as selectMsg and as msg2values writes, so that a row written and
     * read back keeps every field.
     */
    private SQLiteTemplate.RowMapper<XNChat> rowMapper = new SQLiteTemplate.RowMapper<XNChat>() {
        @Override
        public XNChat mapRow(Cursor cursor, int rowNum) {
            XNChat msg = new XNChat();
            msg.setKefuGroupId(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.SETTINGID)));
            msg.setTitle(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.TITLE)));
            msg.setWebUrl(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.WEBURL)));
            msg.setGoods_id(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.GOODSID)));
            msg.setKefuGroupName(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.KEFUGROUPNAME)));
            msg.setKefuid(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.KEFUID)));
            msg.setKefuname(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.KEFUNAME)));
            msg.setUID(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.UID)));
            msg.setContent(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.CONTENT)));
            msg.setTime(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.TIME)));
            msg.setState(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.STATE)));
            msg.setItemparam(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.ITEMPARAM)));
            msg.setRemark_01(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.REMARK1)));
            msg.setRemark_02(cursor.getString(cursor.getColumnIndex(Tables.TXNMegList.REMARK2)));
            return msg;
        }
    };

    /**
     * Writes all fourteen columns; kefuGroupId goes into settingId, which makes it the row key for
     * replace and insert.
     */
    private ContentValues msg2values(XNChat msg) {
        ContentValues cv = new ContentValues();
        cv.put(Tables.TXNMegList.SETTINGID, msg.getKefuGroupId());
        cv.put(Tables.TXNMegList.TITLE, msg.getTitle());
        cv.put(Tables.TXNMegList.WEBURL, msg.getWebUrl());
        cv.put(Tables.TXNMegList.GOODSID, msg.getGoods_id());
        cv.put(Tables.TXNMegList.KEFUGROUPNAME, msg.getKefuGroupName());
        cv.put(Tables.TXNMegList.KEFUID, msg.getKefuid());
        cv.put(Tables.TXNMegList.KEFUNAME, msg.getKefuname());
        cv.put(Tables.TXNMegList.UID, msg.getUID());
        cv.put(Tables.TXNMegList.CONTENT, msg.getContent());
        cv.put(Tables.TXNMegList.TIME, msg.getTime());
        cv.put(Tables.TXNMegList.STATE, msg.getState());
        cv.put(Tables.TXNMegList.ITEMPARAM, msg.getItemparam());
        cv.put(Tables.TXNMegList.REMARK1, msg.getRemark_01());
        cv.put(Tables.TXNMegList.REMARK2, msg.getRemark_02());
        return cv;
    }
}
