/*
 * Reports user actions to the Umeng analytics service through MobclickAgent, with one method per
 * action and a fixed event id for each. Most actions have two overloads: one sends the bare event,
 * and the other attaches a string attribute map. The stay-time methods call onEventValue instead
 * and pass an int that is recorded as a numeric value with the event. The typed
 * readNewsTimeListener takes its event id from a NewsBean's content type or platform id, depending
 * on whether its type argument equals CONTENTTYPE or PLATFORMID. The class holds no instance
 * state, so any instance gives the same results.
 */
package com.sollavik.mobile.topnews.listener;

import android.content.Context;
import android.util.Log;

import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.config.NewsType;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengListener {
    /**
     * Selector values for the typed readNewsTimeListener: 1 chooses the event by content type and
     * 2 by platform id. They are public, static and not final, so assigning them elsewhere changes
     * which type values select each branch; any other type value reports nothing.
     */
    public static int CONTENTTYPE = 1;
    public static int PLATFORMID  = 2;
    
	/**
	 * The four push methods have no map overloads, so these events are always sent without
	 * attributes.
	 */
	public void pushUmengClick(Context cntext) {
	    MobclickAgent.onEvent(cntext,
                "push_umeng_click");
    }
	
	public void pushXiaomiNum(Context cntext){
	    MobclickAgent.onEvent(cntext,
                "push_xiaomi_num");
	}
	
	public void pushUmengNum(Context cntext){
	    MobclickAgent.onEvent(cntext,
                "push_umeng_num");
	}
	
	public void pushXiaomiClick(Context cntext) {
        MobclickAgent.onEvent(cntext,
                "push_xiaomi_click");
    }
	
	/**************************热点页点击事件监听***********************************/
	public void titleRefreshListener(Context cntext) {
		// Each pair below shares one event id per action; the bare call and the map call count as
		// the same event, and the map only adds attributes.
		MobclickAgent.onEvent(cntext, "channel_clickrefresh");
	}

	public void titleRefreshListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "channel_clickrefresh", m);
	}

	public void titleSearchListener(Context cntext) {
		MobclickAgent.onEvent(cntext, "main_searchclick");
	}

	public void titleSearchListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "main_searchclick", m);
	}

	public void channelClickListener(Context cntext) {
		MobclickAgent.onEvent(cntext, "channel_click");
	}

	public void channelClickListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "channel_click", m);
	}

	public void downToRefreshListener(Context cntext) {
		// Pull-down and load-more report separate event ids, channel_pulltorefresh and
		// channel_loadmore, so the two gestures are counted apart.
		MobclickAgent.onEvent(cntext, "channel_pulltorefresh");
	}

	public void downToRefreshListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "channel_pulltorefresh", m);
	}

	public void upToRefreshListener(Context cntext) {
		MobclickAgent.onEvent(cntext, "channel_loadmore");
	}

	public void upToRefreshListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "channel_loadmore", m);
	}

	public void checkDetailListener(Context cntext) {
		// enter_article counts entries only; time spent is reported separately by the stay-time
		// methods through onEventValue.
		MobclickAgent.onEvent(cntext, "enter_article");
	}

	public void checkDetailListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "enter_article", m);
	}
	
	public void dingInTopicListener(Context cntext){
		// Voting in a topic list has its own event id, separate from detail_comment_zan_click,
		// which dingDetailListener uses below.
		MobclickAgent.onEvent(cntext,"huati_listitem_zan_click");
	}
	
	public void dingInTopicListener(Context cntext,HashMap<String, String> m){
		MobclickAgent.onEvent(cntext,"huati_listitem_zan_click",m);
	}
	
	public void menuClickListener(Context cntext){
		// mainmenu_click is one event id for every menu entry, so callers that need to tell
		// entries apart must use the map overload.
		MobclickAgent.onEvent(cntext,"mainmenu_click");
	}
	public void menuClickListener(Context cntext,HashMap<String, String> m){
		MobclickAgent.onEvent(cntext,"mainmenu_click",m);
	}
	
    public void readNewsTimeListener(Context cntext, int i, HashMap<String, String> m) {
        // onEventValue records i as the numeric value of article_stay_time, with the entries of m
        // attached as attributes.
        MobclickAgent.onEventValue(cntext, "article_stay_time", m,i);
    }
	
    public void videostayTimeListener(Context cntext, int i, HashMap<String, String> m) {
        // Works the same way as the article form, but under video_stay_time.
        MobclickAgent.onEventValue(cntext, "video_stay_time", m,i);
    }
    public void videoListstayTimeListener(Context cntext, int i, HashMap<String, String> m) {
        // Reports i under videoList_stay_time with a null attribute map, then writes i to the
        // Android log under the tag umengListener.
        MobclickAgent.onEventValue(cntext, "videoList_stay_time", null,i);
        Log.i("umengListener", i+"*********************");
    }
    //listener for type 
    public void readNewsTimeListener(Context cntext, int i, HashMap<String, String> m,int type,NewsBean newsbean) {
        // When type equals CONTENTTYPE, the NewsBean's content type picks one of three event ids;
        // content types other than Video, News and Thread fall through the switch and report
        // nothing.
        if(CONTENTTYPE == type){
            switch (newsbean.getContentType()) {
                case NewsType.Video:
                    // Content-type events share the 000_ prefix, and platform events use the 001_
                    // prefix.
                    MobclickAgent.onEventValue(cntext, "000_stay_time_video", m,i);
                    break;
                case NewsType.News:
                    MobclickAgent.onEventValue(cntext, "000_stay_time_news", m,i);
                    break;
                case NewsType.Thread:
                    MobclickAgent.onEventValue(cntext, "000_stay_time_topic", m,i);
                    break;
            }
        }else if(PLATFORMID == type){
            // Switching on a null boxed value would throw NullPointerException, so a bean with no
            // platform id reports nothing instead.
            if(null ==newsbean.getPlatformId() )
                return;
            // Platform ids 1 to 28 each map to their own event id; for example, 3 reports
            // 001_stay_time_wangyi. Any other id, such as 0 or 29, goes to 001_stay_time_other, so
            // unlisted platforms are still counted.
            switch (newsbean.getPlatformId()) {
                case 1:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_fenghuangxw", m,i);
                    break;
                case 2:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_toutiao", m,i);
                    break;
                case 3:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_wangyi", m,i);
                    break;
                case 4:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_huanqiu", m,i);
                    break;
                case 5:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_guanchazhe", m,i);
                    break;
                case 6:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_kongjunzhiyi", m,i);
                    break;
                case 7:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_tieba", m,i);
                    break;
                case 8:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_shangbanzu", m,i);
                    break;
                case 9:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_xinke", m,i);
                    break;
                case 10:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_dabenying", m,i);
                    break;
                case 11:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_tiexue", m,i);
                    break;
                case 12:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_xinlang", m,i);
                    break;
                case 13:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_tengxun", m,i);
                    break;
                case 14:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_souhu", m,i);
                    break;
                case 15:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_zhonghua", m,i);
                    break;
                case 16:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_yidian", m,i);
                    break;
                case 17:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_weixin", m,i);
                    break;
                case 18:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_mier", m,i);
                    break;
                case 19:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_xlishi", m,i);
                    break;
                case 20:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_zhanlue", m,i);
                    break;
                case 21:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_leiting", m,i);
                    break;
                case 22:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_51junshi", m,i);
                    break;
                case 23:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_qqbuluo", m,i);
                    break;
                case 24:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_cntv", m,i);
                    break;
                case 25:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_fenghuangsp", m,i);
                    break;
                case 26:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_xiaguang", m,i);
                    break;
                case 27:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_cutvs", m,i);
                    break;
                case 28:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_huashu", m,i);
                    break;
                default:
                    MobclickAgent.onEventValue(cntext, "001_stay_time_other", m,i);
                    break;
            }
        }
    }
	
	
	/**************************详情页点击事件监听**********************************/

	public void dingDetailListener(Context cntext) {
		// The detail-page actions below follow the same pattern: one event id per action, with an
		// optional attribute map.
		MobclickAgent.onEvent(cntext, "detail_comment_zan_click");
	}

	public void dingDetailListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "detail_comment_zan_click", m);
	}

	public void replyCommentListener(Context cntext) {
		// Replying to a comment and voting on one report distinct ids under the detail_comment_
		// prefix.
		MobclickAgent.onEvent(cntext, "detail_comment_reply_click");
	}

	public void replyCommentListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "detail_comment_reply_click", m);
	}

	public void commentingListener(Context cntext) {
		// Writing a comment and opening the comment list are separate events: comment_write_click
		// and comment_goto_click.
		MobclickAgent.onEvent(cntext, "comment_write_click");
	}

	public void commentingListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "comment_write_click", m);
	}

	public void checkCommentListener(Context cntext) {
		MobclickAgent.onEvent(cntext, "comment_goto_click");
	}

	public void checkCommentListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "comment_goto_click", m);
	}

	public void collectingListener(Context cntext) {
		MobclickAgent.onEvent(cntext, "detail_collect_click");
	}

	public void collectingListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "detail_collect_click", m);
	}

	public void sharingListener(Context cntext) {
		MobclickAgent.onEvent(cntext, "detail_share_click");
	}

	public void sharingListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "detail_share_click", m);
	}

	public void accusingListener(Context cntext) {
		MobclickAgent.onEvent(cntext, "detail_accusation_click");
		// Besides the event, the bare overload also writes an info log under the tag test; the map
		// overload does not.
		Log.i("test", "举报");
	}

	public void accusingListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "detail_accusation_click", m);
	}

	public void accusingSubmitListener(Context cntext) {
		// Submission has its own event id, detail_accusation_submit, separate from the click event
		// above.
		MobclickAgent.onEvent(cntext, "detail_accusation_submit");
	}

	public void accusingSubmitListener(Context cntext, HashMap<String, String> m) {
		MobclickAgent.onEvent(cntext, "detail_accusation_submit", m);
	}
}
