/*
 * Holds one page of news items parsed from a content_list array, with each element decoded by
 * NewsBean.parse in order. Items are served by index and count through IListableObject. The
 * current page number starts at 0 and changes only through setCurrPage.
 */
package com.sollavik.mobile.topnews.api.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsBeanList extends BasePageDetail implements IListableObject{
	
	private ArrayList<NewsBean> detailList = new ArrayList<NewsBean>();

    public void setDataList(ArrayList<NewsBean> mList) {
        detailList = mList;
    }
    
    public List<NewsBean> getDataList() {
        return detailList;
    }

	@Override
	public Object getObject(int index) {
        // index must be in 0 to getCount() minus 1, or ArrayList.get throws
        // IndexOutOfBoundsException.
        return detailList.get(index);
	}

	@Override
	public int getCount() {
        return detailList.size();
	}

        private int  mCurrentPage = 0;

        @Override
        public int getCurrentPage() {
        	return mCurrentPage;
        }

        @Override
        public void setCurrPage(int value) {
        	mCurrentPage = value;
        }	
		
	public static NewsBeanList parse(JSONObject obj) throws JSONException {
        NewsBeanList list = new NewsBeanList();
        // Throws JSONException when content_list is absent or not an array, and every element must
        // be a JSON object for the cast.
        JSONArray threadList = obj.getJSONArray("content_list");
        final int length = threadList.length();
        for (int i = 0; i < length; i++) {
            JSONObject threadJson = (JSONObject) threadList.get(i);
            list.getDataList().add(NewsBean.parse(threadJson));
        }
        return list;
	}
	
}
