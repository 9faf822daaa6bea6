/*
 * Declares the operations of a channel cache store: listing and viewing rows from a select and its
 * arguments as string maps, adding a ChannelItem, updating with ContentValues, deleting by a where
 * clause, and clearing the table.
 */
package com.sollavik.mobile.topnews.db.dao;

import android.content.ContentValues;

import com.sollavik.mobile.topnews.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {
	// 返回分类数据
	public List<Map<String, String>> listCache(String sqlSelect,
			String[] conditionValue);

	// 显示详情
	public Map<String, String> viewCache(String sqlSelect,
			String[] conditionValue);

	// 添加
	public boolean addCache(ChannelItem item);

	// 更新
	public boolean updateCache(ContentValues values, String sqlWhere,
			String[] conditionValue);

	// 删除
	public boolean deleteCache(String sqlWhere, String[] conditionValue);

	// 清空表
	public void clearFeedTable();
}
