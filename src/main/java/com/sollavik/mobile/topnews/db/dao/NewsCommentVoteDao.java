/*
 * Records a vote value per news id in the comment-vote table and reads it back. Writes use replace
 * into keyed on news_id, so only the latest vote and its millisecond time are kept for an id.
 */
package com.sollavik.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollavik.mobile.topnews.db.SQLHelper;

public class NewsCommentVoteDao {

    private SQLHelper helper = null;

    public NewsCommentVoteDao(Context context) {
        helper = new SQLHelper(context);
    }

    /**
     * 保存评论投票情况
     *
     * @param vote
     */
    public void addCommentVote(int newsId, int vote) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // All three values are numbers concatenated into the SQL, so nothing is bound; a
            // repeat call for the same id replaces the earlier vote.
            String sql = "replace into " + helper.TABLE_NEWSCOMMENTDC + "(" + SQLHelper.NEWID + ","
                    + helper.votetype + "," + helper.Timestamp + ") " + "values(" + newsId + "," + vote + "," + System.currentTimeMillis() + ")";
            db.execSQL(sql);
        } catch (Exception e) {
        } finally {
            if (db != null)
                db.close();
        }
    }

    // 查看评论投票情况

    public int getCommentVote(int newsId) {
        // Stays 0 unless a row is found, and also when the query fails, so callers cannot tell a
        // stored 0 from no vote.
        int vote = 0;
        Cursor cursor = null;
        SQLiteDatabase dbHelper = null;
        try {
            dbHelper = helper.getWritableDatabase();
            cursor = dbHelper.rawQuery("select * from " + SQLHelper.TABLE_NEWSCOMMENTDC + " where " + SQLHelper.NEWID + "=?", new String[]{newsId + ""});
            if (cursor.moveToFirst()) {
                // news_id is the primary key, so there is at most one row to read.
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
            String sql = "replace into " + helper.TABLE_NEWSCOMMENTDC + "(" + SQLHelper.NEWID + ","
                    + helper.votetype + "," + helper.Timestamp + ") " + "values(" + newsId + "," + vote + "," + System.currentTimeMillis() + ")";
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
            cursor = dbHelper.rawQuery("select * from " + SQLHelper.TABLE_NEWSCOMMENTDC + " where " + SQLHelper.NEWID + "=?", new String[]{newsId + ""});
            if (cursor.moveToFirst()) {
                vote = cursor.getInt(cursor.getColumnIndex(SQLHelper.votetype));
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return vote;
    }
}
