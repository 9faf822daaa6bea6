/*
 * Records news ids in the pushnews table with the time each was added. It can report whether an id
 * is recorded and can delete records either all at once or once they are older than two days. Each
 * method opens the writable database, runs one statement and closes it, swallowing any exception.
 */
package com.sollavik.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollavik.mobile.topnews.db.SQLHelper;

public class PushNewsDao {
	
	private SQLHelper helper = null;
	public PushNewsDao(Context context){
		helper = new SQLHelper(context);
	}
	
	/**
	 * 查询是否存在记录
	 * @param newsID
	 * @return
	 */
	
	public boolean hasData(String newsID){
		SQLiteDatabase db=null;
		try {
			db=helper.getWritableDatabase();
			String sql = "select * from "+ helper.TABLE_PUSHNEWS +" where "+SQLHelper.NEWID+"=?";
			Cursor cursor = db.rawQuery(sql,new String[]{newsID+""});
			if(cursor.moveToFirst()){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
		}finally{
			if(db!=null)
				db.close();
		}
		return false;
	}
	
	/**
	 * 添加推文
	 * @param newsID
	 */
	public void add(String newsID) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			String sql = "replace into " + helper.TABLE_PUSHNEWS + "("
					+ SQLHelper.NEWID + ","+ SQLHelper.Timestamp + ") "
					+ "values(?,'" + System.currentTimeMillis()
					+ "')";
			// The id is bound as text. Because news_id is an INTEGER PRIMARY KEY, text that is not
			// an integer fails and the error is swallowed, and re-adding an id replaces its row
			// and refreshes its time.
			db.execSQL(sql, new Object[]{newsID});
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 清除全部推文记录
	 */
	public void clearNews() {
		SQLiteDatabase dbHelper = null;
		try {
			dbHelper = helper.getWritableDatabase();
			dbHelper.execSQL("delete from " + SQLHelper.TABLE_PUSHNEWS);
		} catch (Exception e) {
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}
	
	/**
	 * 清除两天前的推文记录
	 */
	public void clearNewsByTime() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Two days is 172,800,000 milliseconds, which fits in an int, so the multiplication
			// does not overflow before the subtraction.
			long twoDay = System.currentTimeMillis()-2*24*60*60*1000;
			String sql="delete from "+helper.TABLE_PUSHNEWS+" where " + SQLHelper.Timestamp+" < " + twoDay;
			db.execSQL(sql);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	
}
