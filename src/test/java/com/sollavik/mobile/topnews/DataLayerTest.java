/*
 * Checks under Robolectric the rules the data layer keeps: JSONUtils falling back to defaults,
 * channel lists that are seeded and then read back in the saved order, collected news stored as
 * JSON and listed newest first, and one stored vote per news id. Every test reaches the database
 * through NewsApplication.getInstance(), so all four share one application and its SQL helper.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.bean.ChannelItem;
import com.sollavik.mobile.topnews.db.dao.ChannelManage;
import com.sollavik.mobile.topnews.db.dao.CollectDao;
import com.sollavik.mobile.topnews.db.dao.NewsVoteDao;
import com.sollavik.mobile.topnews.db.dao.TopicChannelManage;
import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the data layer rests on: JSON reading, channel order, collections and votes. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Joins each channel's id and name with no space between them and a space after each pair, so
     * channel 1 "推荐" becomes "1推荐". The trim drops the last space, which lets a whole ordering be
     * compared as one string.
     */
    private static String names(List<ChannelItem> channels) {
        StringBuilder sb = new StringBuilder();
        for (ChannelItem c : channels) {
            sb.append(c.getId()).append(c.getName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void jsonUtilsFallBackToDefaults() throws Exception {
        // "a" holds a numeric string, "b" is JSON null and "c" is not a number. The asserts expect
        // getInt to parse "12", getInt to fall back to 7 for "x", and getString to return the
        // default for a null value, a missing key and a null object.
        JSONObject obj = new JSONObject("{\"a\":\"12\",\"b\":null,\"c\":\"x\",\"t\":1700000000}");
        assertEquals(12, JSONUtils.getInt(obj, "a", 0));
        assertEquals(7, JSONUtils.getInt(obj, "c", 7));
        assertEquals("d", JSONUtils.getString(obj, "b", "d"));
        assertEquals("d", JSONUtils.getString(obj, "missing", "d"));
        assertEquals(1700000000L, JSONUtils.getLong(obj, "t", 0L));
        assertEquals("d", JSONUtils.getString(null, "a", "d"));
    }

    @Test
    public void channelsAreSeededThenKeepTheSavedOrder() {
        ChannelManage manage = ChannelManage.getManage(NewsApplication.getInstance().getSQLHelper());
        List<ChannelItem> user = manage.getUserChannel();
        assertEquals("1推荐 2热点 3军事 4社会 5娱乐 6视频 7科技", names(user));
        assertEquals("8体育 9财经", names(manage.getOtherChannel()));

        // Trace: other.remove(1) takes 9财经 and appends it to user, which then has eight items.
        // user.remove(6) takes 7科技 and puts it at the front of other, giving "7科技 8体育".
        List<ChannelItem> other = manage.getOtherChannel();
        user.add(other.remove(1));
        other.add(0, user.remove(6));
        // Deleting everything first means the saved lists replace the seeded rows instead of
        // adding to them.
        manage.deleteAllChannel();
        manage.saveUserChannel(user);
        manage.saveOtherChannel(other);
        assertEquals("1推荐 2热点 3军事 4社会 5娱乐 6视频 9财经", names(manage.getUserChannel()));
        assertEquals("7科技 8体育", names(manage.getOtherChannel()));
        assertTrue(manage.getUserChannel() instanceof ArrayList);

        TopicChannelManage topics = TopicChannelManage.getManage(NewsApplication.getInstance().getSQLHelper());
        // Topic channels are read through their own manager, and reading them leaves the news user
        // channels at seven.
        assertEquals(101, topics.getUserChannel().get(0).getId());
        assertEquals(7, manage.getUserChannel().size());
    }

    @Test
    public void collectionsStoreNewsBeansNewestFirst() throws Exception {
        CollectDao dao = new CollectDao(NewsApplication.getInstance());
        NewsBean first = NewsBean.parse(new JSONObject(
                "{\"Id\":300,\"Title\":\"甲\",\"ShowTime\":1700000000,\"ContentType\":11,\"CoverImgs\":[\"http://h/img/1.png\"]}"));
        NewsBean second = NewsBean.parse(new JSONObject("{\"Id\":301,\"Title\":\"乙\",\"ContentType\":13}"));
        dao.add(first.getNewsId(), first.toJson().toString());
        // Keeps the two adds apart in time so the newest-first order asserted below is not a tie.
        Thread.sleep(5);
        dao.add(second.getNewsId(), second.toJson().toString());

        assertTrue(dao.isNewsCollected(300));
        List<String> list = dao.getDataList(1, 10);
        assertEquals(2, list.size());
        assertEquals("乙", NewsBean.parse(new JSONObject(list.get(0))).getTitle());
        // Round trip through toJson: ShowTime comes back from getPublishTime, CoverImgs from
        // getPicList, and ContentType is kept.
        NewsBean back = NewsBean.parse(new JSONObject(dao.getData(300)));
        assertEquals(Long.valueOf(1700000000L), back.getPublishTime());
        assertEquals("http://h/img/1.png", back.getPicList().get(0));
        assertEquals(11, back.getContentType());

        dao.deleteNews(300);
        assertFalse(dao.isNewsCollected(300));
        dao.clearNews();
        assertEquals(0, dao.getDataCount());
    }

    @Test
    public void votesAreKeptPerNews() {
        NewsVoteDao dao = new NewsVoteDao(NewsApplication.getInstance());
        assertEquals(0, dao.getNewsVote(5));
        dao.addThreadVote(5, 11);
        dao.addThreadVote(6, 12);
        assertEquals(11, dao.getNewsVote(5));
        assertEquals(12, dao.getNewsVote(6));
        // A comment vote on news 5 replaces the thread vote 11 with 12, so thread and comment
        // votes share one stored value per news id.
        dao.addCommentVote(5, 12);
        assertEquals(12, dao.getNewsVote(5));
    }
}
