/*
 * Calls the two NewsApi requests against the test server and feeds each JSON reply back through
 * the matching NewsApi parser. Each request hands its reply to a callback that stores it in an
 * AtomicReference; its error callback fails the test. await holds until that reference is set.
 */
package com.sollavik.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.NewsBeanList;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A news list and an article fetched from the server and parsed through NewsApi. */
@RunWith(RobolectricTestRunner.class)
public class NewsApiTest {

    @BeforeClass
    public static void server() {
        ServerSupport.start();
    }

    /**
     * Waits in ServerSupport.waitFor until the success callback has stored the reply, then returns
     * it.
     */
    private static JSONObject await(AtomicReference<JSONObject> answer) throws Exception {
        ServerSupport.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void channelListIsParsedIntoNewsBeans() throws Exception {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // The callback overload only fetches; the overload taking a JSONObject does the parsing.
        NewsApi.getNewsBeanList(1, 1, "0", answer::set, error -> { throw new AssertionError(error); });
        NewsBeanList list = NewsApi.getNewsBeanList(await(answer));

        assertEquals(10, list.getCount());
        assertEquals(Integer.valueOf(1002), list.getDataList().get(0).getNewsId());
        assertFalse(list.getDataList().get(0).getTitle().isEmpty());
        // Checks that the publish time was read as a real number rather than left at zero.
        assertTrue(list.getDataList().get(0).getPublishTime() > 1000000000L);
    }

    @Test
    public void articleDetailKeepsItsImagesAndComments() throws Exception {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        NewsApi.getNewsDetail(1002, answer::set, error -> { throw new AssertionError(error); });
        // The same id as requested must come back in the parsed bean.
        NewsDetailBean detail = NewsApi.getNewsDetail(await(answer));

        assertEquals(Integer.valueOf(1002), detail.getNewsId());
        assertFalse(detail.getRepliesItemList().isEmpty());
        assertEquals(2, detail.getRelatedstemList().size());
        assertFalse(detail.getContentList().isEmpty());
        assertTrue(detail.getContentList().get(0).getImg().startsWith("http://"));
        // The parsed original content has its images rewritten, with an element whose id is
        // largepic0 and a local asset used as the loading picture.
        assertTrue(detail.getOriginalContent().contains("id=\"largepic0\""));
        assertTrue(detail.getOriginalContent().contains("file:///android_asset/img/small_loading0.png"));
    }
}
