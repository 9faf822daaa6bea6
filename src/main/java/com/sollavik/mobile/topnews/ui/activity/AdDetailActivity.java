/*
 * Supplies the page URL and title to WebViewActivity from the news extra, reading the extra again
 * on each call.
 */
package com.sollavik.mobile.topnews.ui.activity;

import com.sollavik.mobile.topnews.api.bean.NewsBean;

/**
 * The web page of an ad or link item: the "news" extra's source_url, its title in the title bar.
 */
public class AdDetailActivity extends WebViewActivity {

    private NewsBean getNews() {
        return (NewsBean) getIntent().getSerializableExtra("news");
    }

    @Override
    protected String getPageUrl() {
        NewsBean news = getNews();
        // A missing extra gives a null URL. A missing title gives an empty string, never null.
        return news == null ? null : news.getSource_url();
    }

    @Override
    protected String getPageTitle() {
        NewsBean news = getNews();
        return news == null || news.getTitle() == null ? "" : news.getTitle();
    }

    @Override
    protected String getPageName() {
        return "AdDetailActivity";
    }
}
