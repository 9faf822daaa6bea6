/*
 * Reads and writes the channel table through SQLHelper. listCache runs every query ordered by
 * orderId and turns each row into a column-to-text map; the typed getters build ChannelItems from
 * those maps. Every read of user or other channels first seeds an empty table, so the first call
 * on a fresh database creates the rows. Saving writes a list back in its current order with fresh
 * orderIds, and deleteAllChannel empties the table. One shared instance is kept per helper.
 */
package com.sollavik.mobile.topnews.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollavik.mobile.topnews.bean.ChannelItem;
import com.sollavik.mobile.topnews.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The news channels of the tab strip (selected 1) and of the channel manager's other grid
 * (selected 0), in the channel table ordered by orderId. An empty table is seeded with the
 * default channels, whose ids and names are the server's ChannelList; the first five are the fixed
 * ones and id 6 is the video channel.
 */
public class ChannelManage implements ChannelDaoInface {

    private static ChannelManage channelManage;

    private static final String[] DEFAULT_USER = {"推荐", "热点", "军事", "社会", "娱乐", "视频", "科技"};
    private static final String[] DEFAULT_OTHER = {"体育", "财经"};

    /**
     * Compared by identity in getManage to decide whether the shared instance still matches the
     * helper.
     */
    final SQLHelper helper;
    private final String table;

    protected ChannelManage(SQLHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    /** The manager of the given helper's database; a new helper (a new application) gets a new one. */
    public static synchronized ChannelManage getManage(SQLHelper helper) {
        if (channelManage == null || channelManage.helper != helper) {
            channelManage = new ChannelManage(helper, SQLHelper.TABLE_CHANNEL);
        }
        return channelManage;
    }

    /** Adds the default channels when the table is empty. */
    protected void initDefaultChannel() {
        seed(1, DEFAULT_USER, DEFAULT_OTHER);
    }

    /**
     * Seeding is skipped when any row exists, even a single one. Ids count up from firstId across
     * both lists, and orderId runs on across them. seed(1, seven user names, two other names)
     * gives ids and orderIds 1 to 7 with selected 1, then 8 and 9 with selected 0.
     */
    protected void seed(int firstId, String[] user, String[] other) {
        // A null selection with no arguments matches every row, so this is an emptiness check.
        if (viewCache(null, null) != null) {
            return;
        }
        int id = firstId;
        for (int i = 0; i < user.length; i++) {
            addCache(new ChannelItem(id++, user[i], i + 1, 1));
        }
        for (int i = 0; i < other.length; i++) {
            addCache(new ChannelItem(id++, other[i], user.length + i + 1, 0));
        }
    }

    public List<ChannelItem> getUserChannel() {
        return getChannel("1");
    }

    public List<ChannelItem> getOtherChannel() {
        return getChannel("0");
    }

    private List<ChannelItem> getChannel(String selected) {
        initDefaultChannel();
        List<ChannelItem> list = new ArrayList<ChannelItem>();
        // Rows come back sorted by orderId, so the list is in display order. The selected value is
        // passed as a bound argument.
        for (Map<String, String> row : listCache(SQLHelper.SELECTED + "= ?", new String[] {selected})) {
            ChannelItem item = new ChannelItem();
            // Values come back as text, so id and orderId are parsed here. A NULL or non-numeric
            // value throws NumberFormatException.
            item.setId(Integer.parseInt(row.get(SQLHelper.ID)));
            item.setName(row.get(SQLHelper.NAME));
            item.setOrderId(Integer.parseInt(row.get(SQLHelper.ORDERID)));
            item.setSelected(Integer.valueOf(selected));
            list.add(item);
        }
        return list;
    }

    public void saveUserChannel(List<ChannelItem> userList) {
        save(userList, 1);
    }

    public void saveOtherChannel(List<ChannelItem> otherList) {
        save(otherList, 0);
    }

    /** Stores the list in its order, numbering orderId from 1. */
    private void save(List<ChannelItem> list, int selected) {
        // Each item's orderId and selected are overwritten on the passed objects before the
        // insert. A list [C, A] stores C with orderId 1 and A with orderId 2. Rows are only
        // inserted here; none are removed.
        for (int i = 0; i < list.size(); i++) {
            ChannelItem item = list.get(i);
            item.setOrderId(i + 1);
            item.setSelected(selected);
            addCache(item);
        }
    }

    public void deleteAllChannel() {
        clearFeedTable();
    }

    @Override
    public List<Map<String, String>> listCache(String sqlSelect, String[] conditionValue) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // A null column list selects all columns. Ordering by orderId applies to every caller,
        // including viewCache.
        Cursor cursor = db.query(table, null, sqlSelect, conditionValue, null, null, SQLHelper.ORDERID);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is stored as text under its column name. A SQL NULL becomes a
                    // null map value.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(row);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    @Override
    public Map<String, String> viewCache(String sqlSelect, String[] conditionValue) {
        List<Map<String, String>> list = listCache(sqlSelect, conditionValue);
        // Returns the first row by orderId, or null when nothing matches.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public boolean addCache(ChannelItem item) {
        ContentValues values = new ContentValues();
        values.put(SQLHelper.ID, item.getId());
        values.put(SQLHelper.NAME, item.getName());
        values.put(SQLHelper.ORDERID, item.getOrderId());
        values.put(SQLHelper.SELECTED, item.getSelected());
        // True unless SQLite reports -1 for a failed insert.
        return helper.getWritableDatabase().insert(table, null, values) != -1;
    }

    @Override
    public boolean updateCache(ContentValues values, String sqlWhere, String[] conditionValue) {
        // True only when at least one row changed. Zero matches returns false.
        return helper.getWritableDatabase().update(table, values, sqlWhere, conditionValue) > 0;
    }

    @Override
    public boolean deleteCache(String sqlWhere, String[] conditionValue) {
        return helper.getWritableDatabase().delete(table, sqlWhere, conditionValue) > 0;
    }

    @Override
    public void clearFeedTable() {
        // A null where clause deletes every row, so the next channel read seeds the defaults
        // again.
        helper.getWritableDatabase().delete(table, null, null);
    }
}
