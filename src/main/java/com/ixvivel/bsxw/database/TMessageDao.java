/*
 * Saves chat messages into the t_message table and reads them back one page at a time for a given
 * uid. Callers go through the lazily built shared instance, whose constructor runs the table's
 * create statement so the table exists before any insert or select. insert turns a MessageBean
 * into column values with msg2values. select pulls rows through rowMapper, newest serverid first
 * and below a cursor value, then flips them into ascending order.
 */
package com.ixvivel.bsxw.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvivel.bsxw.bean.message.MessageBean;
import com.ixvivel.libs.sqlite.Database;
import com.ixvivel.libs.sqlite.SQLiteTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息表数据库操作
 */
public class TMessageDao {
    /**
     * Created on the first getInstance call and shared afterwards; the Context given at that first
     * call picks the database helper, and later Context arguments are ignored.
     */
    private static TMessageDao instance = null;
    private SQLiteTemplate mSQLiteTemplate;

    /**
     * Running the create statement here, with IF NOT EXISTS, lets every later method assume
     * t_message exists without touching rows already stored.
     */
    private TMessageDao(Context context) {
        mSQLiteTemplate = new SQLiteTemplate(Database.getInstance(context).getSQLiteOpenHelper());

        SQLiteDatabase db = mSQLiteTemplate.getDb(true);
        db.execSQL(Tables.TMessage.getCreateSQL());
    }

    public static TMessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new TMessageDao(context);
        }
        return instance;
    }

    /**
     * Returns the new row id, or -1 for a null message; SQLiteDatabase.insert also returns -1 when
     * the write fails, for example when the serverid primary key is already present, so -1 alone
     * does not tell the two cases apart.
     */
    public long insert(MessageBean msg) {
        if (msg == null)
            return -1;
        SQLiteDatabase db = mSQLiteTemplate.getDb(true);
        return db.insert(Tables.TMessage.TABLE_NAME, null, msg2values(msg));
    }

    /**
     * Same paging query with a page size of ten rows.
     */
    public List<MessageBean> select(String userId, String nextPageTimeID) {
        return select(userId, nextPageTimeID, "10");
    }

    public List<MessageBean> select(String userId, String nextPageTimeID, String limit) {
        // serverid is a TEXT column and the cursor is bound as a string, so both the < test and
        // the sort compare text, not numbers. Descending order with the limit picks the rows just
        // below the cursor: with serverids "1" to "5", cursor "4" and limit "2", the query yields
        // "3", "2".
        List<MessageBean> tmpMsgs = mSQLiteTemplate.selectForList(rowMapper, Tables.TMessage.TABLE_NAME, null, "uid =? and serverid <?", new String[]{userId, nextPageTimeID}, null, null, "serverid desc", limit);
        List<MessageBean> msgs = new ArrayList<>(tmpMsgs.size());
        // Walks the page backwards so callers get it oldest first; the example page above comes
        // back as "2", "3".
        for (int i = tmpMsgs.size() - 1; i >= 0; i--) {
            msgs.add(tmpMsgs.get(i));
        }
        return msgs;
    }


    /**
     * Builds one MessageBean per row by looking each column up by name, so the names must match
     * Tables.TMessage; the two remark columns are not read.
     */
    private SQLiteTemplate.RowMapper<MessageBean> rowMapper = new SQLiteTemplate.RowMapper<MessageBean>() {
        @Override
        public MessageBean mapRow(Cursor cursor, int rowNum) {
            MessageBean msg = new MessageBean();
            msg.setServerid(cursor.getString(cursor.getColumnIndex(Tables.TMessage.SERVERID)));
            msg.setId(cursor.getString(cursor.getColumnIndex(Tables.TMessage.ID)));
            msg.setUid(cursor.getString(cursor.getColumnIndex(Tables.TMessage.UID)));
            msg.setType(cursor.getString(cursor.getColumnIndex(Tables.TMessage.TYPE)));
            msg.setTitle(cursor.getString(cursor.getColumnIndex(Tables.TMessage.TITLE)));
            msg.setContent(cursor.getString(cursor.getColumnIndex(Tables.TMessage.CONTENT)));
            msg.setImageUrl(cursor.getString(cursor.getColumnIndex(Tables.TMessage.IMAGEURL)));
            msg.setLink(cursor.getString(cursor.getColumnIndex(Tables.TMessage.LINK)));
            msg.setLinkName(cursor.getString(cursor.getColumnIndex(Tables.TMessage.LINKNAME)));
            msg.setTime(cursor.getString(cursor.getColumnIndex(Tables.TMessage.TIME)));
            msg.setSendTime(cursor.getString(cursor.getColumnIndex(Tables.TMessage.SENDTIME)));
            msg.setFromLogo(cursor.getString(cursor.getColumnIndex(Tables.TMessage.FROMLOGO)));
            msg.setNickname(cursor.getString(cursor.getColumnIndex(Tables.TMessage.NICKNAME)));
            msg.setUser_id(cursor.getString(cursor.getColumnIndex(Tables.TMessage.USERID)));
            msg.setImageWidth(cursor.getString(cursor.getColumnIndex(Tables.TMessage.IMAGEWIDTH)));
            msg.setImageHeight(cursor.getString(cursor.getColumnIndex(Tables.TMessage.IMAGEHEIGHT)));
            return msg;
        }
    };

    /**
     * Counterpart of rowMapper, used by insert; null getter results are stored as NULL, and the
     * remark columns are left out, so new rows get NULL there.
     */
    private ContentValues msg2values(MessageBean msg) {
        ContentValues cv = new ContentValues();
        cv.put(Tables.TMessage.SERVERID, msg.getServerid());
        cv.put(Tables.TMessage.ID, msg.getId());
        cv.put(Tables.TMessage.UID, msg.getUid());
        cv.put(Tables.TMessage.TYPE, msg.getType());
        cv.put(Tables.TMessage.TITLE, msg.getTitle());
        cv.put(Tables.TMessage.CONTENT, msg.getContent());
        cv.put(Tables.TMessage.IMAGEURL, msg.getImageUrl());
        cv.put(Tables.TMessage.LINK, msg.getLink());
        cv.put(Tables.TMessage.LINKNAME, msg.getLinkName());
        cv.put(Tables.TMessage.TIME, msg.getTime());
        cv.put(Tables.TMessage.NICKNAME, msg.getNickname());
        cv.put(Tables.TMessage.SENDTIME, msg.getSendTime());
        cv.put(Tables.TMessage.FROMLOGO, msg.getFromLogo());
        cv.put(Tables.TMessage.USERID, msg.getUser_id());
        cv.put(Tables.TMessage.IMAGEHEIGHT, msg.getImageHeight());
        cv.put(Tables.TMessage.IMAGEWIDTH, msg.getImageWidth());
        return cv;
    }
}
