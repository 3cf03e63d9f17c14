/*
 * Wraps an SQLiteOpenHelper with helpers for delete, update, existence checks and queries. Each
 * helper opens the database through getDb and binds values as ? arguments, while table and column
 * names are concatenated into the statement text. Row-to-object conversion is handed to a
 * caller-supplied RowMapper, which the query methods call on each row while they own and close the
 * cursor. The primary key column, "_id" unless changed, is the one the ById and KeyId methods
 * match on.
 */
package com.ixvivel.libs.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTemplate {
	/** 数据库操作句柄 */
	protected SQLiteOpenHelper mDatabaseOpenHelper;

	/** 数据表主键，默认为 <code>_id</code> */
	protected String mPrimaryKey = "_id";

	/**
	 * 接口<code>RowMapper</code>为行数据映射接口
	 * <p>通过实现该接口，可以将它的行数据自动转换成一个实体。
	 * @param <T>	实体类型
	 */
	public static interface RowMapper<T> {
		/**
		 * <p>将指向当前行的游标<code>cursor</code>转换成一个实体，在转换过程中无需调用
		 * <code>cursor.next()</code>，调用者将自行处理行与行之间的遍历问题
		 * @param cursor	指向当前行的游标
		 * @param rowNum	当前行的行号
		 * @return	实体
		 */
		public T mapRow(Cursor cursor, int rowNum);
	}
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	//	构造函数
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	public SQLiteTemplate(SQLiteOpenHelper databaseOpenHelper) {
		mDatabaseOpenHelper = databaseOpenHelper;
	}

	public SQLiteTemplate(SQLiteOpenHelper databaseOpenHelper, String primaryKey) {
		this(databaseOpenHelper);
		setPrimaryKey(primaryKey);
	}

	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	//	getter/setter
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	public void setPrimaryKey(String primaryKey){
		mPrimaryKey = primaryKey;
	}

	public String getPrimaryKey(){
		return mPrimaryKey;
	}

	/**
	 * Deletes and updates ask for a writable handle, while the exists and select methods pass
	 * false.
	 */
	public SQLiteDatabase getDb(boolean writeAble) {
		return writeAble ? mDatabaseOpenHelper.getWritableDatabase() : mDatabaseOpenHelper.getReadableDatabase();
	}
	
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	//	delete方法
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	/** 删除指定<code>field</code>字段中值为<code>value</code>的记录，
	 * 绝大部分情况应指定<code>field</code>字段为主键，但<code>field</code>字段也可以非主键字段 */
	public int deleteByField(String tableName, String field, String value) {
		SQLiteDatabase db = getDb(true);
		// Returns the number of rows removed, which is 0 when none match.
		return db.delete(tableName, field+"=?", new String[]{value});
	}

	/** 删除指定表中的所有数据 */
	public int deleteAllData(String tableName) {
		SQLiteDatabase db = getDb(true);
		// A null where clause deletes every row, and delete then returns the count removed.
		return db.delete(tableName, null, null);
	}

	/** 删除多个字段同时匹配的记录，未指定字段时返回 -10 */
	public int deleteByFields(String tableName, String[] fields,
			String[] value) {
		// -10 means no fields were given and no statement was run.
		int count = -10;
		if (fields.length > 0) {
			StringBuilder sb = new StringBuilder();
			// For fields {a, b} this builds "a=? and b=? and ", and the trailing five characters "
			// and " are cut off next, leaving "a=? and b=?".
			for(int i=0;i<fields.length;i++){
				sb.append(fields[i]+"=?");
				sb.append(" and ");
			}
			String where = sb.toString();
			int len = where.length();
			where = sb.delete(len-5, len).toString();
			SQLiteDatabase db = getDb(true);
			// The value array is bound positionally to the ? markers, so it must follow the order
			// of fields and have the same length.
			count = db.delete(tableName, where, value);
		}

		return count;
	}

	/** 删除指定主键值为<code>Id</code>字段的记录 */
	public int deleteById(String tableName, String id) {
		return deleteByField(tableName, mPrimaryKey, id);
	}

	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	//	update方法
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	/** 根据主键更新 */
	public int updateByKeyId(String tableName, String Id, ContentValues values) {
		SQLiteDatabase db = getDb(true);
		// Returns the number of rows changed, and values holds only the columns to overwrite.
		return db.update(tableName, values, mPrimaryKey + "=?", new String[] { Id });
	}

	/** 根据指定<code>Id</code>字段与字段更新数据库 */
	public int updateByField(String tableName, String Field, String Id, ContentValues values) {
		SQLiteDatabase db = getDb(true);
		return db.update(tableName, values, Field + "=?", new String[] { Id });
	}	
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	//	select方法
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	/** 根据传入的Sql语句查询数据库，查询某行或某个值，例如查看数据库中某ID的行是否存在 */
	public boolean isExistBySQL(String Sql, String[] where) {
		boolean flag = false;
		SQLiteDatabase db = getDb(false);
		// Expects a query whose first column is numeric, such as a count. The result is true only
		// when the first row's first column is above zero, and false for an empty result.
		Cursor cursor = db.rawQuery(Sql, where);
		try{
			if (cursor.moveToFirst()) {
				flag = cursor.getInt(0)>0;
			}
		}finally{
			// Closed in finally so that an exception from getInt cannot leave the cursor open.
			cursor.close();
		}
		return flag;
	}

	/** 根据传入字段查询数据库,例如查询数据库中某hid医生是否存在 */
	public boolean isExistByField(String tableName, String field, String colum) {
		boolean flag = false;
		StringBuilder sb = new StringBuilder();
		// Produces for example SELECT COUNT(*) FROM doctor WHERE hid =? with the value bound, so
		// there is always one row, which isExistBySQL reads as 0 or more.
		sb.append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE ").append(field).append(" =?");
		flag = isExistBySQL(sb.toString(), new String[] { colum });
		return flag;
	}

	/** 根据主键查询某ID是否存在,例如查询某ID是否在数据库中 */
	public boolean isExistsById(String tableName, String Id) {
		boolean flag = isExistByField(tableName, mPrimaryKey, Id);
		return flag;
	}

	public <T> T selectForObject(RowMapper<T> rowMapper, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		SQLiteDatabase db = getDb(false);
		// Every argument goes straight to SQLiteDatabase.query, and a null clause is left out of
		// the query.
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		T t = null;
		try {
			if (cursor.moveToFirst()) {
				// Only the first row is mapped, and rowNum receives the cursor's total row count.
				// Null is returned when there are no rows.
				t = rowMapper.mapRow(cursor, cursor.getCount());
			}
		} finally {
			cursor.close();
		}
		return t;
	}

	public <T> List<T> selectForList(RowMapper<T> rowMapper, String table, String[] columns, String selection, String[] selectionArgs,
    		String groupBy, String having, String orderBy, String limit) {
    	SQLiteDatabase db = getDb(false);
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		
		ArrayList<T> items = new ArrayList<T>();
		try {
			// moveToNext from the initial position before the first row visits each row in order,
			// and rowNum is passed as 1 every time.
			while (cursor.moveToNext()) {
				items.add(rowMapper.mapRow(cursor, 1));
			}
		} finally {
			cursor.close();
		}
		return items;
	}
	
	public Cursor selectForList(String table, String[] columns, String selection, String[] selectionArgs,
    		String groupBy, String having, String orderBy, String limit) {
    	SQLiteDatabase db = getDb(false);
		// The cursor is returned open, so the caller owns it and must close it.
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		
		return cursor;
	}

	public <T> List<T> selectForAll(RowMapper<T> rowMapper, String tableName, String[] colums){
		SQLiteDatabase db = getDb(false);
		// There is no selection, grouping, order or limit, so every row of the table is read.
		Cursor cursor = db.query(tableName, colums, null, null, null, null, null, null);
		ArrayList<T> items = new ArrayList<T>();
		
		try {
			while (cursor.moveToNext()) {
				T inactivePatient = rowMapper.mapRow(cursor, 1);
				// A row whose first mapping returns null is left out of the list.
				if (inactivePatient != null) {
					items.add(rowMapper.mapRow(cursor, 1));
				}
			}
		}
		finally {
			cursor.close();
		}
		return items;
	}
}
