/*
 * Holds the table names, column names and schema statements for the two local tables behind
 * TXNMsgListDao and TMessageDao. Each nested class describes one table. The DAOs use its constants
 * as ContentValues keys and cursor column names, and run its getCreateSQL from their constructors.
 * Some raw queries in TXNMsgListDao spell the same names literally, so a renamed constant must be
 * changed there as well.
 */
package com.ixvivel.bsxw.database;

public class Tables {

    /**
     * Schema of t_XNMsg, with one row per customer-service group; uid ties a row to the user whose
     * list it appears in.
     */
    public static class TXNMegList {

        public static final String TABLE_NAME = "t_XNMsg";

        /**
         * Primary key, so replace overwrites a group's row, and updateOrInsert, updateMsg,
         * updateMsgState and selectMsg all find rows by it.
         */
        public static final String SETTINGID = "settingId";//kefuGroupId,客服组ID
        public static final String TITLE = "title";
        public static final String WEBURL = "webUrl";
        public static final String GOODSID = "goodsId";
        public static final String KEFUGROUPNAME = "kefuGroupName";
        public static final String KEFUID = "kefuId";
        public static final String KEFUNAME = "kefuName";
        public static final String UID = "uid";
        public static final String CONTENT = "content";
        /**
         * Stored as TEXT and used for the descending sort in selectMsgList, so the format of its
         * values decides the list order.
         */
        public static final String TIME = "time";
        public static final String STATE = "state";
        public static final String ITEMPARAM = "itemparam";
        public static final String REMARK1 = "remark_01";
        public static final String REMARK2 = "remark_02";

        /**
         * Returns the table statement and an index statement joined by a semicolon. Both use IF
         * NOT EXISTS, which lets the DAO constructor run it on every start. The index is named
         * timeindex and covers settingId.
         */
        public static String getCreateSQL() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + SETTINGID + " TEXT PRIMARY KEY,"
                    + TITLE + " TEXT,"
                    + WEBURL + " TEXT,"
                    + GOODSID + " TEXT,"
                    + KEFUGROUPNAME + " TEXT,"
                    + KEFUID + " TEXT,"
                    + KEFUNAME + " TEXT,"
                    + UID + " TEXT,"
                    + CONTENT + " TEXT,"
                    + TIME + " TEXT,"
                    + STATE + " TEXT,"
                    + ITEMPARAM + " TEXT,"
                    + REMARK1 + " TEXT,"
                    + REMARK2 + " TEXT);"
                    + "CREATE INDEX IF NOT EXISTS " + "timeindex " + "on " + TABLE_NAME + "(" + SETTINGID + ")"
                    ;
        }

        /**
         * IF EXISTS lets this run when the table is absent; otherwise the table and all its rows
         * are removed.
         */
        public static String getDropSQL() {
            return "DROP TABLE IF EXISTS " + TABLE_NAME;
        }
    }


    /**
     * Schema of t_message, with one row per chat message; uid groups messages by conversation
     * owner, and serverid orders them.
     */
    public static class TMessage {

        public static final String TABLE_NAME = "t_message";

        /**
         * TEXT primary key, so a second insert with the same value fails, and both the ordering
         * and the < paging test in TMessageDao compare strings.
         */
        public static final String SERVERID = "serverid";//表内唯一，根据此排序
        public static final String ID = "id";
        public static final String UID = "uid";//谁的聊天
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String IMAGEURL = "imageUrl";
        public static final String LINK = "link";
        public static final String LINKNAME = "linkName";
        public static final String TIME = "time";
        public static final String SENDTIME = "sendTime";
        public static final String NICKNAME = "nickname";
        public static final String FROMLOGO = "fromLogo";
        public static final String USERID = "userId";
        public static final String REMARK1 = "remark_01";
        public static final String REMARK2 = "remark_02";
        public static final String IMAGEWIDTH = "imageWidth";
        public static final String IMAGEHEIGHT = "imageHeight";

        /**
         * Columns are listed in a different order from the constants above; the DAO reads and
         * writes by name, so the order does not matter. The trailing index, also named timeindex,
         * covers serverid.
         */
        public static String getCreateSQL() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + SERVERID + " TEXT PRIMARY KEY,"
                    + ID + " TEXT,"
                    + UID + " TEXT,"
                    + TYPE + " TEXT,"
                    + TITLE + " TEXT,"
                    + CONTENT + " TEXT,"
                    + IMAGEURL + " TEXT,"
                    + LINK + " TEXT,"
                    + LINKNAME + " TEXT,"
                    + TIME + " TEXT,"
                    + SENDTIME + " TEXT,"
                    + NICKNAME + " TEXT,"
                    + USERID + " TEXT,"
                    + FROMLOGO + " TEXT,"
                    + IMAGEHEIGHT + " TEXT,"
                    + IMAGEWIDTH + " TEXT,"
                    + REMARK1 + " TEXT,"
                    + REMARK2 + " TEXT);"
                    + "CREATE INDEX IF NOT EXISTS " + "timeindex " + "on " + TABLE_NAME + "(" + SERVERID + ")";
        }

        /**
         * Works the same way as the t_XNMsg drop statement, for t_message.
         */
        public static String getDropSQL() {
            return "DROP TABLE IF EXISTS " + TABLE_NAME;
        }
    }

}
