/*
 * Declares the table name, column names and CREATE/DROP statements of the one upload-info table
 * that UploadDBHelper reads and writes.
 */
package com.ixvivel.bsxw.utils.oss.db;

public class UploadDBTables {

    /**
     * 记录上传数据 相关
     *
     */
    public static class T_UploadInfo {
        public static final String TABLE_NAME = "uploadinfo";

        public static class Columns {
            /**
             * Declared as TEXT PRIMARY KEY, so inserting a second row with the same _id fails.
             */
            public static final String _ID = "_id";
            public static final String UID = "uid";
            public static final String IMG_URL = "img_url";
            public static final String TITLE = "title";

            public static final String FLIE_NAME = "flie_name";
            /**
             * Queries pair this with uid to find a task, but the schema does not declare that pair
             * unique.
             */
            public static final String FLIE_PATH = "flie_path";
            public static final String FLIE_UPLOAD_PERCENT = "flie_upload_percent";
            public static final String UPLOAD_STATUS = "upload_status";

            public static final String DETAILS_URL = "details_url";

            /**
             * 预留字段
             */
            public static final String DB_TEXT01 = "db_text01";
            /**
             * UploadDBHelper neither writes nor reads this or the other db_ columns.
             */
            public static final String DB_TEXT02 = "db_text02";
            public static final String DB_INTEGER01 = "db_integer01";
            public static final String DB_INTEGER02 = "db_integer02";
        }

        /**
         * The statement declares the columns in a different order from this list; UploadDBHelper
         * looks them up by name, so the order does not matter to it.
         */
        public static String getCreateT_UploadInfoSQL() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "(" + Columns._ID + " TEXT PRIMARY KEY," + Columns.UID + " TEXT,"
                    + Columns.IMG_URL + " TEXT," + Columns.TITLE + " TEXT,"

                    + Columns.DETAILS_URL + " TEXT,"

                    + Columns.FLIE_UPLOAD_PERCENT + " INTEGER," + Columns.FLIE_PATH + " TEXT,"
                    + Columns.FLIE_NAME + " TEXT,"+Columns.UPLOAD_STATUS + " INTEGER,"

                    + Columns.DB_TEXT01 + " TEXT," + Columns.DB_TEXT02 + " TEXT,"
                    + Columns.DB_INTEGER01 + " INTEGER," + Columns.DB_INTEGER02 + " INTEGER" + ");";
        }

        /**
         * IF EXISTS keeps the statement from failing when the table is absent.
         */
        public static String getDropT_UploadInfoSQL() {
            return "DROP TABLE IF EXISTS " + TABLE_NAME;
        }
    }
}
