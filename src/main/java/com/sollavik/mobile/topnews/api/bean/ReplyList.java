/*
 * A page of comments built from the "new_cmt_list" array and exposed by index through
 * IListableObject. clone, append and append2 take a newly fetched page and copy its paging values
 * and comments into this one. parse fills only the comments and does not set the paging values
 * inherited from BasePageDetail.
 */
package com.sollavik.mobile.topnews.api.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyList extends BasePageDetail implements IListableObject {
    
    /**
     * Kept apart from pageIndex; only setCurrPage changes it, and clone, append and append2 leave
     * it as it was.
     */
    private int mCurrentPage = 0;
    
    private ArrayList<ReplyBean> detailList = new ArrayList<ReplyBean>();
    
    public void setDataList(ArrayList<ReplyBean> mList) {
        this.detailList = mList;
    }
    
    public ArrayList<ReplyBean> getDataList() {
        return detailList;
    }
    
    @Override
    public Object getObject(int index) {
        return detailList.get(index);
    }
    
    @Override
    public int getCount() {
        return detailList.size();
    }
    
    @Override
    public int getCurrentPage() {
        return mCurrentPage;
    }
    
    @Override
    public void setCurrPage(int value) {
        mCurrentPage = value;
    }
    
    public static ReplyList parse(JSONObject obj) throws JSONException {
        ReplyList list = new ReplyList();
        JSONArray replyList = obj.getJSONArray("new_cmt_list");
        int length = replyList.length();
        for (int i = 0; i < length; i++) {
            JSONObject threadJson = (JSONObject) replyList.get(i);
            list.getDataList().add(ReplyBean.parse(threadJson));
        }
        return list;
    }
    
    /**
     * Takes over the other list's ArrayList object itself, so later changes made through either
     * ReplyList show up in both.
     */
    public void clone(ReplyList replyList) {
        this.setPageCount(replyList.getPageCount());
        this.setPageIndex(replyList.getPageIndex());
        this.setPageSize(replyList.getPageSize());
        this.setDataList(replyList.detailList);
    }
    
    /**
     * Adds the new page's comments after the existing ones; for example, 20 held plus 20 fetched
     * gives 40.
     */
    public void append(ReplyList replyList) {
        this.setPageCount(replyList.getPageCount());
        this.setPageIndex(replyList.getPageIndex());
        this.setPageSize(replyList.getPageSize());
        this.detailList.addAll(replyList.getDataList());
    }
    
    /**
     * Clears and then refills this object's own ArrayList, replacing its contents without sharing
     * the other list's object.
     */
    public void append2(ReplyList replyList) {
        this.detailList.clear();
        this.setPageCount(replyList.getPageCount());
        this.setPageIndex(replyList.getPageIndex());
        this.setPageSize(replyList.getPageSize());
        this.detailList.addAll(replyList.getDataList());
    }
}
