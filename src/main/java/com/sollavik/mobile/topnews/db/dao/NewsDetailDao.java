/*
 * Caches news detail records in the newsdetail table. add flattens a NewsDetailBean, a loop round
 * and a news type into one row. getData reads the first row for an id back into a map keyed by
 * column name, and hasData reports whether any row exists. Rows can be removed all at once or by
 * loop round, and each method closes the database before returning.
 */
package com.sollavik.mobile.topnews.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.db.SQLHelper;

import java.util.HashMap;

public class NewsDetailDao {
    private SQLHelper helper = null;

    public NewsDetailDao(Context context) {
        helper = new SQLHelper(context);
    }

    public boolean hasData(int newsId) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String sql = "select * from " + helper.TABLE_NEWSDETAIL + " where " + helper.ID + "=?";
            // Returns true as soon as one row matches; the finally block still closes the database
            // after either return.
            Cursor cursor = db.rawQuery(sql, new String[]{newsId + ""});
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null)
                db.close();
        }
    }

    public void add(NewsDetailBean detail, int loopTime, int newsType) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // newsdetail has no unique column, so this replace into never replaces anything and
            // each call adds a row; hasData lets a caller check first.
            String sql = "replace into " + helper.TABLE_NEWSDETAIL + "("
                    + helper.ID + ","
                    + helper.TITLE + ","
                    + helper.FROMNAME + ","
                    + helper.SHOWTIME + ","
                    + helper.ORIGINALURL + ","
                    + helper.ORIGINALCONTENT + ","
                    + helper.DINGCOUNT + ","
                    + helper.CAICOUNT + ","
                    + helper.COMMENTCOUNT + ","
                    + helper.LOOPTIME + ","
                    + helper.NEWSTYPE
                    + ") " + "values("
                    + detail.getNewsId() + ","
                    + "?,"
                    + "?,"
                    + detail.getPublishTime() + ","
                    + "?,"
                    + "?,"
                    + detail.getDingNum() + ","
                    + detail.getStepNum() + ","
                    + detail.getCommentNum() + ","
                    + loopTime + ","
                    + newsType
                    + ");";
            // The four bound values must stay in the order of the ? placeholders: title, platform
            // name, source URL, original content; the publish time and counts are concatenated as
            // numbers.
            db.execSQL(sql, new Object[]{detail.getTitle(), detail.getPlatformName(),
                    detail.getSource_url(), detail.getOriginalContent()});
        } catch (Exception e) {
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns an empty map when nothing matches or the query fails. Keys equal column names;
     * looptime and newsType are not read.
     */
    public HashMap<String, Object> getData(int newsID) {
        // Opened outside the try, so a failure to open the database propagates to the caller
        // instead of yielding an empty map.
        SQLiteDatabase db = helper.getWritableDatabase();
        HashMap<String, Object> map = new HashMap<String, Object>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "select * from " + SQLHelper.TABLE_NEWSDETAIL + " where "
                            + SQLHelper.ID + "=?",
                    new String[]{newsID + ""});
            // The break makes the body run at most once, reading only the first matching row when
            // several share the id.
            while (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(SQLHelper.ID));
                String title = cursor.getString(cursor.getColumnIndex(SQLHelper.TITLE));
                String fromName = cursor.getString(cursor.getColumnIndex(SQLHelper.FROMNAME));
                String originalUrl = cursor.getString(cursor.getColumnIndex(SQLHelper.ORIGINALURL));
                String originalContent = cursor.getString(cursor.getColumnIndex(SQLHelper.ORIGINALCONTENT));
                // Boxed as Long, so the map holds a Long for showtime while the counts are
                // Integer.
                Long showTime = cursor.getLong(cursor.getColumnIndex(SQLHelper.SHOWTIME));
                int dingCount = cursor.getInt(cursor.getColumnIndex(SQLHelper.DINGCOUNT));
                int caiCount = cursor.getInt(cursor.getColumnIndex(SQLHelper.CAICOUNT));
                int commentCount = cursor.getInt(cursor.getColumnIndex(SQLHelper.COMMENTCOUNT));
                map.put("id", id);
                map.put("title", title);
                map.put("fromname", fromName);
                map.put("originalurl", originalUrl);
                map.put("originalcontent", originalContent);
                map.put("showtime", showTime);
                map.put("dingcount", dingCount);
                map.put("caicount", caiCount);
                map.put("commentcount", commentCount);
                break;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (db != null)
            db.close();
        return map;
    }

    /**
     * 清除全部新闻
     */
    public void clearNews() {
        SQLiteDatabase dbHelper = null;
        try {
            dbHelper = helper.getWritableDatabase();
            dbHelper.execSQL("delete from " + SQLHelper.TABLE_NEWSDETAIL);
        } catch (Exception e) {
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * 清除指定轮次的新闻
     *
     * @param time
     */
    public void clearNewsByLoopTime(int time) {
        SQLiteDatabase dbHelper = null;
        try {
            dbHelper = helper.getWritableDatabase();
            // looptime is the loopTime passed to add, so this drops every row cached in that
            // round; time is concatenated as a number.
            dbHelper.execSQL("delete from " + SQLHelper.TABLE_NEWSDETAIL + " where looptime = " + time);
        } catch (Exception e) {
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }
}
