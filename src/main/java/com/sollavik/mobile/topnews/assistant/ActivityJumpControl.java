/*
 * Starts the app's screens from one place: each method builds an explicit Intent from the current
 * owner Activity to one target Activity, adds any extras the target reads, and starts it. A single
 * shared instance is kept statically, and getInstance rebinds it to whichever Activity called
 * last, so every navigation runs from that Activity's context. Detail screens take either an id
 * plus title or a whole NewsBean, and the boolean extra "isid" tells the two forms apart. Only the
 * two main-screen methods also finish the owner, removing it from the back stack.
 */
package com.sollavik.mobile.topnews.assistant;

import android.app.Activity;
import android.content.Intent;

import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.ui.activity.AccountSettingActivity;
import com.sollavik.mobile.topnews.ui.activity.AdDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.DetailActivity;
import com.sollavik.mobile.topnews.ui.activity.ImagePagerFlowActivity;
import com.sollavik.mobile.topnews.ui.activity.LoginMobileActivity;
import com.sollavik.mobile.topnews.ui.activity.MobileCodePwdActivity;
import com.sollavik.mobile.topnews.ui.activity.MobileCodePwdInputActivity;
import com.sollavik.mobile.topnews.ui.activity.MobileFindInputActivity;
import com.sollavik.mobile.topnews.ui.activity.MobileInputActivity;
import com.sollavik.mobile.topnews.ui.activity.MoreAppListActivity;
import com.sollavik.mobile.topnews.ui.activity.MyCollectListActivity;
import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.ui.activity.NewsDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.NoticeListActivity;
import com.sollavik.mobile.topnews.ui.activity.NoticeSystemListActivity;
import com.sollavik.mobile.topnews.ui.activity.ProfileDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.PushDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.SearchResultActivity;
import com.sollavik.mobile.topnews.ui.activity.SettingActivity;
import com.sollavik.mobile.topnews.ui.activity.TopicDetailActivity;
import com.sollavik.mobile.topnews.ui.activity.VideoDetailActivity;

public class ActivityJumpControl {
    
    /**
     * Created on the first getInstance call and never reset by this class; later calls reuse it.
     */
    private static ActivityJumpControl mInstance = null;
    /**
     * Serves as the Intent context and as the Activity that starts each target. It is replaced on
     * every getInstance call, so fetch the instance from the calling Activity right before
     * navigating.
     */
    private Activity mOwner = null;
    
    private ActivityJumpControl(Activity owner) {
        mOwner = owner;
    }
    
    /**
     * Updates mOwner even when the instance already exists. For example, getInstance(a) followed
     * by getInstance(b) returns the same object, which now starts screens from b.
     */
    public static ActivityJumpControl getInstance(Activity owner) {
        if (mInstance == null) {
            mInstance = new ActivityJumpControl(owner);
        } else {
            mInstance.mOwner = owner;
        }
        return mInstance;
    }
    
    /**
     * Opens the main screen and finishes the owner, so Back does not return to it;
     * gotoNewMianActivity does exactly the same.
     */
    public void gotoMianActivity() {
        Intent intent = new Intent(mOwner, NewMainActivity.class);
        mOwner.startActivity(intent);
        mOwner.finish();
    }
    
    public void gotoNewMianActivity() {
        Intent intent = new Intent(mOwner, NewMainActivity.class);
        mOwner.startActivity(intent);
        mOwner.finish();
    }
    
    /**
     * Does not finish the owner, so Back returns to the calling screen; gotoLoginMianActivity
     * opens the same screen the same way.
     */
    public void gotoLoginMobileActivity() {
        Intent intent = new Intent(mOwner, LoginMobileActivity.class);
        mOwner.startActivity(intent);
    }
    
    public void gotoLoginMianActivity() {
        Intent intent = new Intent(mOwner, LoginMobileActivity.class);
        mOwner.startActivity(intent);
    }
    
    public void gotoMobileInputActivity() {
        Intent intent = new Intent(mOwner, MobileInputActivity.class);
        mOwner.startActivity(intent);
    }
    
    public void gotoMobileCodePassWordActivity() {
        Intent intent = new Intent(mOwner, MobileCodePwdActivity.class);
        mOwner.startActivity(intent);
    }
    
    public void gotoMobileCodePwdInputActivity() {
        Intent intent = new Intent(mOwner, MobileCodePwdInputActivity.class);
        mOwner.startActivity(intent);
    }
    
    public void gotoMobileFindPassWordActivity() {
        Intent intent = new Intent(mOwner, MobileFindInputActivity.class);
        mOwner.startActivity(intent);
    }
    
    public void gotoProfileDetailActivity() {
        Intent intent = new Intent(mOwner, ProfileDetailActivity.class);
        mOwner.startActivity(intent);
    }
    
    public void gotoAccountActivity(){
        Intent intent = new Intent(mOwner, AccountSettingActivity.class);
        mOwner.startActivity(intent);
    }
    
    public void gotoSettingActivity(){
        Intent intent = new Intent(mOwner, SettingActivity.class);
        mOwner.startActivity(intent);
    }

    public void gotoMyCollectListActivity(){
        Intent intent = new Intent(mOwner, MyCollectListActivity.class);
        mOwner.startActivity(intent);
    }

    public void gotoMoreAppActivity() {
        Intent intent = new Intent(mOwner, MoreAppListActivity.class);
        mOwner.startActivity(intent);
    }

    /**
     * Id form: "isid" true tells the target to read "newsID" and "title" rather than a "news"
     * object. gotoPushDetail and the int versions of gotoTopicDetail and gotoVideoDetail send the
     * same three extras to their own screens.
     */
    public void gotoNewsDetail(int newsID, String newsTitle) {
        Intent intent = new Intent(mOwner, NewsDetailActivity.class);
        intent.putExtra("isid",true);
        intent.putExtra("newsID", newsID);
        intent.putExtra("title", newsTitle);
        mOwner.startActivity(intent);
    }

    public void gotoPushDetail(int newsID, String newsTitle) {
        Intent intent = new Intent(mOwner, PushDetailActivity.class);
        intent.putExtra("isid",true);
        intent.putExtra("newsID", newsID);
        intent.putExtra("title", newsTitle);
        mOwner.startActivity(intent);
    }

    /**
     * Object form: "isid" false, with the whole NewsBean under "news"; gotoNewsDetailActivity is
     * identical.
     */
    public  void gotoNewsDetail(NewsBean news){
        Intent intent = new Intent(mOwner, NewsDetailActivity.class);
        intent.putExtra("isid", false);
        intent.putExtra("news", news);
        mOwner.startActivity(intent);
    }

    public void gotoNewsDetailActivity(NewsBean news) {
        Intent intent = new Intent(mOwner, NewsDetailActivity.class);
        intent.putExtra("isid", false);
        intent.putExtra("news", news);
        mOwner.startActivity(intent);
    }

    /**
     * Unlike the other news screens, DetailActivity gets only "news" and no "isid" flag.
     */
    public void gotoNewsDetailView(NewsBean news) {
        Intent intent = new Intent(mOwner, DetailActivity.class);
        intent.putExtra("news", news);
        mOwner.startActivity(intent);
    }

    /**
     * Passes the query under "keyword" for the results screen to read.
     */
    public void gotoSearchResult(String mKeyWord){
        Intent intent = new Intent(mOwner, SearchResultActivity.class);
        intent.putExtra("keyword", mKeyWord);
        mOwner.startActivity(intent);
    }
    
    /**
     * Sends the image URL under "currentImageUrl" and the detail bean under "newsDetail";
     * "FromPost" is always true from this method.
     */
    public void gotoImagePager(String currentImageUrl, NewsDetailBean news) {
        Intent intent = new Intent(mOwner, ImagePagerFlowActivity.class);
        intent.putExtra("FromPost", true);
        intent.putExtra("currentImageUrl", currentImageUrl);
        intent.putExtra("newsDetail", news);
        mOwner.startActivity(intent);
    }

    /**
     * Same object form as gotoNewsDetail(NewsBean), aimed at the topic screen.
     */
    public void gotoTopicDetail (NewsBean news) {
        Intent intent = new Intent(mOwner, TopicDetailActivity.class);
        intent.putExtra("isid", false);
        intent.putExtra("news", news);
        mOwner.startActivity(intent);
    }

    public void gotoTopicDetail(int newsID, String newsTitle) {
        Intent intent = new Intent(mOwner, TopicDetailActivity.class);
        intent.putExtra("isid",true);
        intent.putExtra("newsID", newsID);
        intent.putExtra("title", newsTitle);
        mOwner.startActivity(intent);
    }

    public void gotoVideoDetail (NewsBean news) {
        Intent intent = new Intent(mOwner, VideoDetailActivity.class);
        intent.putExtra("isid", false);
        intent.putExtra("news", news);
        mOwner.startActivity(intent);
    }

    public void gotoVideoDetail(int newsID, String newsTitle) {
        Intent intent = new Intent(mOwner, VideoDetailActivity.class);
        intent.putExtra("isid",true);
        intent.putExtra("newsID", newsID);
        intent.putExtra("title", newsTitle);
        mOwner.startActivity(intent);
    }

    /**
     * Ads get the NewsBean under "news" only, with no "isid" flag.
     */
    public void gotoAdDetail(NewsBean news) {
        Intent intent = new Intent(mOwner, AdDetailActivity.class);
        intent.putExtra("news", news);
        mOwner.startActivity(intent);
    }



    /**
     * The notice screens take no extras.
     */
    public void gotoNoticeList() {
        Intent intent = new Intent(mOwner, NoticeListActivity.class);
        mOwner.startActivity(intent);
    }

    public void gotoNoticeSystemList(){
        Intent intent = new Intent(mOwner, NoticeSystemListActivity.class);
        mOwner.startActivity(intent);
    }
}
