/*
 * Defines the app's local SQLite schema and the table and column name constants that the DAOs
 * build their SQL from. Each DAO constructs its own SQLHelper and calls getWritableDatabase. That
 * call creates the file and runs onCreate on first open, or runs onUpgrade when the stored version
 * is lower than VERSION. The tables hold channel and topic-channel lists, favourites, history,
 * vote records, cached news details and pushed-news ids.
 */
package com.sollavik.mobile.topnews.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * <p>
 * sqlite数据库辅助类
 * </p>
 */
public class SQLHelper extends SQLiteOpenHelper {

	/**
	 * Passed to the superclass as well; kept here only so getContext can return it.
	 */
	private Context context = null;
	// 数据库名
	public static final String DB_NAME = "database.db";
	// 数据库版本号
	public static final int VERSION = 4;

	// 频道表
	public static final String TABLE_CHANNEL = "channel";
	// 收藏表
	public static final String TABLE_COLLECT = "collect";
	// 浏览历史
	public static final String TABLE_HISTORY = "history";
	// 推文投票表
	public static final String TABLE_NEWSDC = "newsdc";
	// 评论投票表
	public static final String TABLE_NEWSCOMMENTDC = "newscommentdc";
	// 专题频道表
	public static final String TABLE_TOPICCHANNEL = "topicchannel";
	// 新闻属性表
	public static final String TABLE_NEWSDETAIL = "newsdetail";
	// 推文记录表
	public static final String TABLE_PUSHNEWS = "pushnews";

	// 频道表字段
	public static final String ID = "id";
	public static final String NAME = "name";
	// 排序id字段名
	public static final String ORDERID = "orderId";
	public static final String SELECTED = "selected";

	// 收藏和浏览历史表字段
	public static final String NEWID = "news_id";
	public static final String NEWSTYPE = "newsType";
	public static final String NEWCONTENT = "news_content";
	/**
	 * Timestamp columns are declared TimeStamp, which SQLite gives numeric affinity, so the quoted
	 * millisecond strings the DAOs insert are stored as integers and sort and compare numerically.
	 */
	public static final String Timestamp = "timestamp";

	// 新闻推文属性表字段
	public static final String TITLE = "title";
	public static final String FROMNAME = "fromname";
	public static final String SHOWTIME = "showtime";
	public static final String ORIGINALURL = "originalurl";
	public static final String ORIGINALCONTENT = "originalcontent";
	public static final String DINGCOUNT = "dingcount";
	public static final String CAICOUNT = "caicount";
	public static final String COMMENTCOUNT = "commentcount";
	public static final String LOOPTIME = "looptime";

	// 推文投票字段名
	public static final String votetype = "votetype";

	public Context getContext() {
		return context;
	}

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	// 创建数据库
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建频道表
    	String insert_channel = "create table if not exists "+ TABLE_CHANNEL
    		+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    		+ ID +" INTEGER , "
    		+ NAME +" TEXT , "
    		+ ORDERID +" INTEGER , "
    		+ SELECTED+" SELECTED"
    		+ ");";
		// Every statement uses create table if not exists, so onUpgrade can re-run onCreate
		// without touching existing tables or their rows.
		db.execSQL(insert_channel);
		// 创建收藏表
		insert_channel = "   create table if not exists " + TABLE_COLLECT
				+ "(" + NEWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NEWCONTENT + " TEXT , " + Timestamp + " TimeStamp" + ");";
		// In collect, history, both vote tables and pushnews, news_id is the INTEGER PRIMARY KEY,
		// so the DAOs' replace into keeps one row per news id.
		db.execSQL(insert_channel);
		// 创建历史表
		String insert_history = "   create table if not exists " + TABLE_HISTORY
				+ "( " + NEWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NEWCONTENT + " TEXT , " + Timestamp + " TimeStamp" + ");";
		db.execSQL(insert_history);
		
		String ding_cai_table = "   create table if not exists " + TABLE_NEWSDC
				+ "( " + NEWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ votetype + " INTEGER , " + Timestamp + " TimeStamp" + ");";
		db.execSQL(ding_cai_table);
		
		String comment_ding_cai = "   create table if not exists " + TABLE_NEWSCOMMENTDC
				+ "( " + NEWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ votetype + " INTEGER , " + Timestamp + " TimeStamp" + ");";
		db.execSQL(comment_ding_cai);
		
		String insert_topic_table = "  create table if not exists "+ TABLE_TOPICCHANNEL
	    		+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	    		+ ID +" INTEGER , "
	    		+ NAME +" TEXT , "
	    		+ ORDERID +" INTEGER , "
	    		+ SELECTED+" SELECTED"
	    		+ ");";
		db.execSQL(insert_topic_table);
		
		String insert_newsdetail = "create table if not exists "+ TABLE_NEWSDETAIL+"("
				+ ID + " INTEGER ,"
				+ TITLE +" TEXT ,"
				+ FROMNAME +" TEXT ,"
				+ SHOWTIME +" LONG ,"
				+ ORIGINALURL+" TEXT ,"
				+ ORIGINALCONTENT +" TEXT ,"
				+ DINGCOUNT+" INTEGER ,"
				+ CAICOUNT +" INTEGER ,"
				+ COMMENTCOUNT +" INTEGER ,"
				+ LOOPTIME +" INTEGER ,"
				+ NEWSTYPE +" INTEGER"
				+ ");";
		// showtime is declared LONG, which also gets numeric affinity; NewsDetailDao reads it back
		// with getLong.
		db.execSQL(insert_newsdetail);
		
		String insert_pushnews = "create table if not exists " + TABLE_PUSHNEWS
				+ "( " + NEWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Timestamp + " TimeStamp" + ");";
		db.execSQL(insert_pushnews);
	}

	// 升级数据库结构
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Empties channel and topicchannel and resets their AUTOINCREMENT counters in
		// sqlite_sequence, so new rows start again from _id 1; the other tables keep their rows.
		try {
			String delete_sql = "DELETE FROM channel;";
			db.execSQL(delete_sql);
			String update_seq_sql = "update sqlite_sequence set seq=0 where name='channel'";
			db.execSQL(update_seq_sql);
			delete_sql = "DELETE FROM topicchannel;";
			db.execSQL(delete_sql);
			update_seq_sql = "update sqlite_sequence set seq=0 where name='topicchannel'";
			db.execSQL(update_seq_sql);
		} catch (Exception e) {
		}
		// Runs whether or not the clearing succeeded: an exception skips the remaining statements
		// but is swallowed, and onCreate then adds any tables the older file lacks.
		this.onCreate(db);
	}
}
