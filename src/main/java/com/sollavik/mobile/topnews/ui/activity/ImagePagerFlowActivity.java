/*
 * Collects the non-empty image URLs from the detail's content list in order, then opens the pager
 * at the URL passed in. The counter follows each page change. Each page is a new ImageView filled
 * by the image loader and removed when the pager drops it.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.ImgAndTxtBean;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images of the "newsDetail" extra, starting at "currentImageUrl", with an
 * "n/total" counter.
 */
public class ImagePagerFlowActivity extends BaseActivity {

    /**
     * Filled once in onCreate, before the adapter is set, so the page count never changes.
     */
    private final List<String> mUrls = new ArrayList<String>();
    private TextView mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        NewsDetailBean news = (NewsDetailBean) getIntent().getSerializableExtra("newsDetail");
        if (news != null) {
            for (ImgAndTxtBean item : news.getContentList()) {
                // Items without an image are skipped, so page numbers count images only.
                if (item.getImg() != null && item.getImg().length() > 0) {
                    mUrls.add(item.getImg());
                }
            }
        }
        // An unknown or missing URL makes indexOf return -1, which is clamped to 0, the first
        // image. With URLs a, b, c and current b, start is 1.
        int start = Math.max(0, mUrls.indexOf(getIntent().getStringExtra("currentImageUrl")));

        mIndex = (TextView) findViewById(R.id.image_index);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new ImageAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The counter is also set directly, because selecting the initial page need not report a
        // page change.
        pager.setCurrentItem(start);
        showIndex(start);
    }

    private void showIndex(int position) {
        // Positions count from 0, so the first of three images shows 1/3. With no images the
        // counter shows 0/0.
        mIndex.setText(mUrls.isEmpty() ? "0/0" : (position + 1) + "/" + mUrls.size());
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the ImageView itself, since instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(ImagePagerFlowActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(mUrls.get(position), image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected String getPageName() {
        return "ImagePagerFlowActivity";
    }
}
