/*
 * Keeps favourite news in the collect table, one row per news id, holding the item's content as
 * text and a save time in milliseconds. Most methods open the helper's writable database, run one
 * statement and close it afterwards. Every method swallows exceptions, so callers get a default
 * value (an empty string, empty list, zero or false) instead. Listing is newest first and paged by
 * 1-based inclusive positions.
 */
package com.sollavik.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollavik.mobile.topnews.db.SQLHelper;

import java.util.ArrayList;

public class CollectDao {
	private SQLHelper helper = null;

	public CollectDao(Context context) {
		helper = new SQLHelper(context);
	}

	/**
	 * 添加新闻
	 *
	 * @param data
	 */
	public void add(int newsID, String data) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// The content is bound as a parameter, while the id and timestamp are concatenated.
			// Replace into overwrites a favourite with the same id and refreshes its time, which
			// moves it to the top of getDataList.
			String sql = "replace into " + helper.TABLE_COLLECT + "("
					+ SQLHelper.NEWID + "," + SQLHelper.NEWCONTENT + ","
					+ SQLHelper.Timestamp + ") " + "values(" + newsID + ",?,'"
					+ System.currentTimeMillis() + "')";
			db.execSQL(sql, new Object[] { data });
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * 获取对应ID的新闻
	 */
	public String getData(int newsID) {
		SQLiteDatabase dbHelper = null;
		int flag = 0;
		try {
			dbHelper = helper.getWritableDatabase();
			Cursor cursor = null;
			String data = "";
			try {
				cursor = dbHelper.rawQuery("select * from "
						+ SQLHelper.TABLE_COLLECT + " where "
						+ SQLHelper.NEWID + "=?",
						new String[] { newsID + "" });
				// A missing id leaves data as the empty string, which is also what a failed query
				// returns.
				if (cursor.moveToFirst()) {
					data = cursor.getString(cursor
							.getColumnIndex(SQLHelper.NEWCONTENT));
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
			return data;
		} catch (Exception e) {

		} finally {
			if (flag != 0) {
				dbHelper.close();
			}
		}

		return "";
	}

	/**
	 * 获取已收藏的新闻列表
	 * 
	 */
	public ArrayList<String> getDataList(int beginIndex, int end) {
		SQLiteDatabase dbHelper = null;
		ArrayList<String> dataList = new ArrayList<String>();
		try {
			dbHelper = helper.getWritableDatabase();
			// Positions are 1-based and inclusive: beginIndex 1 with end 10 gives limit 0,10, and
			// beginIndex 11 with end 20 gives limit 10,10, each the next ten newest items.
			String sqlString = "select * from " + SQLHelper.TABLE_COLLECT
					+ " order by " + SQLHelper.Timestamp + " desc limit "
					+ (beginIndex - 1) + "," + (end - beginIndex + 1);
			Cursor cursor = null;
			try {
				cursor = dbHelper.rawQuery(sqlString, null);
				while (cursor.moveToNext()) {
					String info = cursor.getString(cursor
							.getColumnIndex(SQLHelper.NEWCONTENT));
					dataList.add(info);
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		} finally {
			if (dbHelper != null)
				dbHelper.close();
		}
		return dataList;
	}

	/**
	 * 获取已收藏的新闻数量
	 * 
	 */
	public int getDataCount() {
		SQLiteDatabase dbHelper = null;
		int count = 0;
		try {
			dbHelper = helper.getWritableDatabase();
			String sqlString = "select count(*) from " + SQLHelper.TABLE_COLLECT;
			Cursor cursor = null;
			try {
				cursor = dbHelper.rawQuery(sqlString, null);
				if (cursor.moveToFirst()) {
					// count(*) without grouping yields exactly one row, so its first column is the
					// number of favourites.
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		} finally {
			if (dbHelper != null)
				dbHelper.close();
		}
		return count;
	}

	/**
	 * 判断当前新闻是否被收藏
	 *
	 * @param newsId
	 * @return
	 */
	public boolean isNewsCollected(int newsId) {
		boolean isCollectd = false;
		SQLiteDatabase dbHelper = null;
		try {
			dbHelper = helper.getWritableDatabase();
			String sqlString = "select " + SQLHelper.NEWID + " from "
					+ SQLHelper.TABLE_COLLECT + " where " + SQLHelper.NEWID + " = " + newsId;
			Cursor cursor = null;
			try {
				cursor = dbHelper.rawQuery(sqlString, null);
				// Any row for the id counts as collected; the selected column itself is not read.
				if (cursor.moveToFirst()) {
					isCollectd = true;
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		} finally {
			if (dbHelper != null)
				dbHelper.close();
		}
		return isCollectd;
	}

	/**
	 * 删除对应ID的新闻
	 */
	public void deleteNews(int threadId) {
		SQLiteDatabase dbHelper = null;
		try {
			dbHelper = helper.getWritableDatabase();
			// threadId is matched against news_id; an id that is not stored changes nothing.
			dbHelper.execSQL("delete from " + SQLHelper.TABLE_COLLECT
					+ " where " + SQLHelper.NEWID + " = " + threadId);
		} catch (Exception e) {
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * 清除全部收藏新闻
	 */
	public void clearNews() {
		SQLiteDatabase dbHelper = null;
		try {
			dbHelper = helper.getWritableDatabase();
			dbHelper.execSQL("delete from " + SQLHelper.TABLE_COLLECT);
		} catch (Exception e) {
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

}
