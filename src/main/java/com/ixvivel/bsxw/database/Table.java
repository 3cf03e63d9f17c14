/*
 * Holds column names and DDL strings for two tables as static constants, so the DAO, its row
 * mapper and the schema all use one spelling for each column. Each nested class offers a drop
 * statement and a create statement. The create string holds a CREATE TABLE followed, after its
 * closing semicolon, by a CREATE INDEX, both in one returned string.
 */
package com.ixvivel.bsxw.database;

/**
 * 表类
 */
public class Table {

    /**
     * 推送消息表
     */
    public static class TPushMsg {
        /**
         * Push message table; PushMessageDao reads and writes it by these names.
         */
        public static final String TABLE_NAME = "t_push_msg";
        public static final String ID = "id";
        public static final String MSGID = "msgid";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String IMAGEURL = "imageurl";
        public static final String TIME = "time";
        public static final String SENDTIME = "sendtime";
        public static final String FROMLOGO = "fromlogo";
        public static final String IMAGEHEIGHT = "imageheight";
        public static final String IMAGEWIDTH = "imagewidth";
        public static final String LINKNAME = "linkname";
        public static final String LINK = "link";
        public static final String CONTENT = "content";
        public static final String USER_ID = "user_id";
        public static final String NICKNAME = "nickname";
        public static final String REMARK1 = "remark_01";
        public static final String REMARK2 = "remark_02";
        public static final String REMARK3 = "remark_03";

        /**
         * IF EXISTS makes the drop a no-op when the table is absent instead of an error.
         */
        public static String getDropSQL() {
            return "DROP TABLE IF EXISTS " + TABLE_NAME;
        }

        public static String getCreateSQL() {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
            // AUTOINCREMENT keeps ids rising and never reuses one after a delete, which is what
            // lets PushMessageDao treat the highest id as the latest message.
            sql.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            sql.append(MSGID).append(" TEXT,");
            sql.append(TYPE).append(" TEXT,");
            sql.append(TITLE).append(" TEXT,");
            sql.append(IMAGEURL).append(" TEXT,");
            // time and sendtime are INTEGER so they hold the long values MessageBean carries;
            // image height and width hold ints.
            sql.append(TIME).append(" INTEGER,");
            sql.append(SENDTIME).append(" INTEGER,");
            sql.append(FROMLOGO).append(" TEXT,");
            sql.append(IMAGEHEIGHT).append(" INTEGER,");
            sql.append(IMAGEWIDTH).append(" INTEGER,");
            sql.append(LINKNAME).append(" TEXT,");
            sql.append(LINK).append(" TEXT,");
            sql.append(CONTENT).append(" TEXT,");
            sql.append(USER_ID).append(" TEXT,");
            sql.append(NICKNAME).append(" TEXT,");
            // The three remark columns are part of the schema but PushMessageDao neither inserts
            // nor reads them, so they stay NULL for its rows.
            sql.append(REMARK1).append(" TEXT,");
            sql.append(REMARK2).append(" TEXT,");
            // The closing ");" ends the table statement, so the index statement appended next
            // follows it in the same string.
            sql.append(REMARK3).append(" TEXT);");
            // Indexes sendtime, so lookups or sorting by send time need not scan the whole table.
            sql.append("CREATE INDEX IF NOT EXISTS ").append("timeindex ").append("on " + TABLE_NAME + "(" + SENDTIME + ")");
            return sql.toString();
        }
    }

    /**
     * A second table with its own column set, keyed by settingId rather than by an auto-increment
     * id.
     */
    public static class TXNMegList {
        public static final String TABLE_NAME = "t_XNMsg";
        public static final String SETTINGID = "settingId";
        public static final String TITLE = "title";
        public static final String WEBURL = "webUrl";
        public static final String GOODSID = "goodsId";
        public static final String KEFUGROUPNAME = "kefuGroupName";
        public static final String KEFUID = "kefuId";
        public static final String UID = "uid";
        public static final String CONTENT = "content";
        public static final String TIME = "time";
        public static final String STATE = "state";
        public static final String KEFUNAME = "kefuName";
        public static final String ITEMPARAM = "itemparam";
        public static final String REMARK1 = "remark_01";
        public static final String REMARK2 = "remark_02";

        public static String getDropSQL() {
            return "DROP TABLE IF EXISTS " + TABLE_NAME;
        }

        /**
         * Builds its SQL the same way as TPushMsg: the table statement first, then an index
         * statement in the same string.
         */
        public static String getCreateSQL() {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
            // As the TEXT primary key, a second row with an existing settingId is rejected by a
            // plain insert.
            sql.append(SETTINGID).append(" TEXT PRIMARY KEY,");
            sql.append(TITLE).append(" TEXT,");
            sql.append(WEBURL).append(" TEXT,");
            sql.append(GOODSID).append(" TEXT,");
            sql.append(KEFUGROUPNAME).append(" TEXT,");
            sql.append(KEFUID).append(" TEXT,");
            sql.append(KEFUNAME).append(" TEXT,");
            sql.append(UID).append(" TEXT,");
            sql.append(CONTENT).append(" TEXT,");
            // Stored as TEXT, so comparing or sorting times here follows string order; "9" sorts
            // after "10".
            sql.append(TIME).append(" TEXT,");
            sql.append(STATE).append(" TEXT,");
            sql.append(ITEMPARAM).append(" TEXT,");
            sql.append(REMARK1).append(" TEXT,");
            sql.append(REMARK2).append(" TEXT);");
            sql.append("CREATE INDEX IF NOT EXISTS ").append("timeindex ").append("on " + TABLE_NAME + "(" + SETTINGID + ")");
            return sql.toString();
        }
    }
}
