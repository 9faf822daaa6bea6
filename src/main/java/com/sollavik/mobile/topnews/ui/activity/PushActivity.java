/*
 * Shows each news title as a plain text row and, on a tap, picks the detail screen from the item's
 * content type. The row position indexes mList directly, because the titles are built in the same
 * order.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.config.NewsType;
import com.sollavik.mobile.topnews.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The tip dialog's news list (the "mList" extra, a list of NewsBean). A row opens its detail
 * screen by content type, as the channel lists do.
 */
public class PushActivity extends BaseActivity implements View.OnClickListener {

    private List<NewsBean> mList;

    /**
     * The extra comes back as a Serializable, so its cast to List<NewsBean> cannot be checked.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        findViewById(R.id.back).setOnClickListener(this);

        // A missing extra gives an empty list, so the screen shows no rows instead of failing.
        mList = (List<NewsBean>) getIntent().getSerializableExtra("mList");
        if (mList == null) {
            mList = new ArrayList<NewsBean>();
        }
        List<String> titles = new ArrayList<String>();
        for (NewsBean news : mList) {
            titles.add(news.getTitle());
        }
        ListView listView = (ListView) findViewById(R.id.push_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNews(mList.get(position));
            }
        });
    }

    private void openNews(NewsBean news) {
        ActivityJumpControl jump = ActivityJumpControl.getInstance(this);
        // Topic and thread both open the topic detail. Unlisted types fall back to gotoNewsDetail.
        switch (news.getContentType()) {
            case NewsType.Video:
                jump.gotoVideoDetail(news);
                break;
            case NewsType.Topic:
            case NewsType.Thread:
                jump.gotoTopicDetail(news);
                break;
            case NewsType.AD:
                jump.gotoAdDetail(news);
                break;
            case NewsType.News:
                // For plain news, view type 2 opens the view-based detail, and any other view type
                // opens the activity one.
                if (news.getViewType() == 2) {
                    jump.gotoNewsDetailView(news);
                } else {
                    jump.gotoNewsDetailActivity(news);
                }
                break;
            default:
                jump.gotoNewsDetail(news);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener, so any other id is ignored.
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected String getPageName() {
        return "PushActivity";
    }
}
