/*
 * Stores push messages in the push message table and reads them back as MessageBean objects
 * through an SQLiteTemplate wrapping the shared Database helper. The singleton's constructor runs
 * the table's create SQL once per process, before any insert or select can run. insert flattens a
 * bean into column values with video2values, and both selects turn each cursor row back into a
 * bean with rowMapper, which reads the same columns that video2values writes.
 */
package com.ixvivel.bsxw.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvivel.bsxw.bean.message.MessageBean;
import com.ixvivel.libs.sqlite.SQLiteTemplate;

import java.util.List;

/**
 * 推送消息类型数据表管理
 */
public class PushMessageDao {

    private Context context;
    /**
     * Lazily created on the first getInstance and never reset here, so it keeps the Context from
     * that first call.
     */
    private static PushMessageDao instance = null;
    private SQLiteTemplate mSQLiteTemplate;

    private PushMessageDao(Context context) {
        this.context = context;
        mSQLiteTemplate = new SQLiteTemplate(Database.getInstance(context).getSQLiteOpenHelper());
        // IF NOT EXISTS lets this run on every process start without failing when the table is
        // already there.
        mSQLiteTemplate.getDb(true).execSQL(Table.TPushMsg.getCreateSQL());
    }

    public static PushMessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageDao(context);
        }
        return instance;
    }

    /**
     * Returns the new row's auto-increment id, or -1 for a null message; SQLiteDatabase.insert
     * also returns -1 when the insert itself fails.
     */
    public long insert(MessageBean msg) {
        long rowid = -1;
        if (msg == null) {
            return rowid;
        }

        SQLiteDatabase db = mSQLiteTemplate.getDb(true);
        rowid = db.insert(Table.TPushMsg.TABLE_NAME, null, video2values(msg));
        return rowid;
    }

    public List<MessageBean> selectAll() {
        List<MessageBean> list = mSQLiteTemplate.selectForList(rowMapper, Table.TPushMsg.TABLE_NAME, null, null, null, null, null, null, null);
        return list;
    }

    //获取最新插入的一条消息
    public MessageBean selectLastMsg(String lasttime) {
        // Sorting by the auto-increment id descending with a limit of "1" yields the newest
        // inserted row; with ids 3, 7 and 9 stored it returns row 9.
        MessageBean msg = mSQLiteTemplate.selectForObject(rowMapper, Table.TPushMsg.TABLE_NAME, null, "", null, null, null, Table.TPushMsg.ID + " desc", "1");
        return msg;
    }

    /**
     * Column indexes are looked up by name on each row, so the mapper does not depend on column
     * order in the table.
     */
    private SQLiteTemplate.RowMapper<MessageBean> rowMapper = new SQLiteTemplate.RowMapper<MessageBean>() {
        @Override
        public MessageBean mapRow(Cursor cursor, int rowNum) {
            MessageBean bean = new MessageBean();
            // The bean's id comes from the msgid column; the table's own auto-increment id is
            // never copied into the bean.
            bean.setId(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.MSGID)));/*自己的定义的id*/
            bean.setType(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.TYPE)));
            bean.setTitle(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.TITLE)));
            bean.setImageUrl(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.IMAGEURL)));
            bean.setTime(cursor.getLong(cursor.getColumnIndex(Table.TPushMsg.TIME)));
            bean.setSendTime(cursor.getLong(cursor.getColumnIndex(Table.TPushMsg.SENDTIME)));
            bean.setFromLogo(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.FROMLOGO)));
            bean.setImageHeight(cursor.getInt(cursor.getColumnIndex(Table.TPushMsg.IMAGEHEIGHT)));
            bean.setImageWidth(cursor.getInt(cursor.getColumnIndex(Table.TPushMsg.IMAGEWIDTH)));
            bean.setLinkName(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.LINKNAME)));
            bean.setLink(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.LINK)));
            bean.setContent(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.CONTENT)));
            bean.setUser_id(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.USER_ID)));
            bean.setNickname(cursor.getString(cursor.getColumnIndex(Table.TPushMsg.NICKNAME)));
            return bean;
        }
    };

    /**
     * Writes every bean field to its column but leaves out id and the remark columns, so SQLite
     * assigns the id and the remarks stay NULL.
     */
    private ContentValues video2values(MessageBean msg) {
        ContentValues cv = new ContentValues();
        cv.put(Table.TPushMsg.MSGID, msg.getId());
        cv.put(Table.TPushMsg.TYPE, msg.getType());
        cv.put(Table.TPushMsg.TITLE, msg.getTitle());
        cv.put(Table.TPushMsg.IMAGEURL, msg.getImageUrl());
        cv.put(Table.TPushMsg.TIME, msg.getTime());
        cv.put(Table.TPushMsg.SENDTIME, msg.getSendTime());
        cv.put(Table.TPushMsg.FROMLOGO, msg.getFromLogo());
        cv.put(Table.TPushMsg.IMAGEHEIGHT, msg.getImageHeight());
        cv.put(Table.TPushMsg.IMAGEWIDTH, msg.getImageWidth());
        cv.put(Table.TPushMsg.LINKNAME, msg.getLinkName());
        cv.put(Table.TPushMsg.LINK, msg.getLink());
        cv.put(Table.TPushMsg.CONTENT, msg.getContent());
        cv.put(Table.TPushMsg.USER_ID, msg.getUser_id());
        cv.put(Table.TPushMsg.NICKNAME, msg.getNickname());
        return cv;
    }


}
