/*
 * Stores one vote value per news id in the newsdc table and reads it back. Writes use replace into
 * keyed on news_id, so a later vote for the same id overwrites the earlier one and its millisecond
 * time. Reads return the stored votetype, or 0 when there is no row or the query fails.
 */
package com.sollavik.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollavik.mobile.topnews.db.SQLHelper;

public class NewsVoteDao {
	

	private SQLHelper helper = null;

	public NewsVoteDao(Context context) {
		helper = new SQLHelper(context);
	}

	/**
	 * 保存评论投票情况
	 * 
	 * @param voteType
	 */
	public void addCommentVote(int newsId, long voteType) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Every value is concatenated as a number, so no parameters are bound.
			String sql = "replace into " + helper.TABLE_NEWSDC + "("
					+ SQLHelper.NEWID + "," + helper.votetype + "," + helper.Timestamp + ") "
					+ "values(" + newsId + "," + voteType + "," + System.currentTimeMillis()
					+ ")";
			db.execSQL(sql);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 查看评论投票情况

	public int getCommentVote(int newsId) {
		int vote = 0;
		Cursor cursor = null;
		SQLiteDatabase dbHelper = null;
		try {
			dbHelper = helper.getWritableDatabase();
			cursor = dbHelper.rawQuery("select * from "
					+ SQLHelper.TABLE_NEWSDC + " where " + SQLHelper.NEWID
					+ "=?", new String[] { newsId + "" });
			if (cursor.moveToFirst()) {
				// news_id is the primary key, so moveToFirst finds at most one row.
				vote = cursor.getInt(cursor.getColumnIndex(SQLHelper.votetype));
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}

		return vote;
	}

	/**
	 * 保存推文投票情况
	 * 
	 * @param vote
	 */
	public void addThreadVote(int newsId, int vote) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			String sql = "replace into " + helper.TABLE_NEWSDC + "("
					+ SQLHelper.NEWID + "," + helper.votetype + "," + helper.Timestamp + ") "
					+ "values(" + newsId + "," + vote + "," + System.currentTimeMillis()
					+ ")";
			db.execSQL(sql);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 查看推文投票情况

	public int getNewsVote(int newsId) {
		int vote = 0;
		Cursor cursor = null;
		SQLiteDatabase dbHelper = null;
		try {
			dbHelper = helper.getWritableDatabase();
			cursor = dbHelper.rawQuery("select * from "
					+ SQLHelper.TABLE_NEWSDC + " where " + SQLHelper.NEWID
					+ "=?", new String[] { newsId + "" });
			if (cursor.moveToFirst()) {
				vote = cursor.getInt(cursor.getColumnIndex(SQLHelper.votetype));
			}
		} catch (Exception e) {
		} finally {
			// The null check matters when opening or querying fails before cursor is assigned;
			// without it, close would throw a second exception.
			if (cursor != null) {
				cursor.close();
			}
		}

		return vote;
	}
}
