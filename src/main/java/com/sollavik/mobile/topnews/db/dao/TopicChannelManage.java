/*
 * Holds a single topic channel store bound to one SQLHelper and built over the topic channel
 * table. getManage is synchronized, so callers on different threads share one instance.
 */
package com.sollavik.mobile.topnews.db.dao;

import com.sollavik.mobile.topnews.db.SQLHelper;

/**
 * The topic channels, kept like the news channels but in the topicchannel table. The defaults are
 * the server's topic channels, ids from 101.
 */
public class TopicChannelManage extends ChannelManage {

    private static TopicChannelManage topicChannelManage;

    private static final String[] DEFAULT_USER = {"热议", "生活", "旅行"};
    private static final String[] DEFAULT_OTHER = {"美食"};

    private TopicChannelManage(SQLHelper helper) {
        super(helper, SQLHelper.TABLE_TOPICCHANNEL);
    }

    public static synchronized TopicChannelManage getManage(SQLHelper helper) {
        // A different helper replaces the stored instance, so the store always uses the helper
        // passed in last.
        if (topicChannelManage == null || topicChannelManage.helper != helper) {
            topicChannelManage = new TopicChannelManage(helper);
        }
        return topicChannelManage;
    }

    @Override
    protected void initDefaultChannel() {
        seed(101, DEFAULT_USER, DEFAULT_OTHER);
    }
}
