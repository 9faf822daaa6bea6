/*
 * Holds one page of notification messages parsed from a msg_list array. The messages are exposed
 * through IListableObject by index and count, along with a current page number. parse fills only
 * the list, so the page number stays 0 until setCurrPage is called.
 */
package com.sollavik.mobile.topnews.api.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiMessageList extends BasePageDetail implements IListableObject{
    private ArrayList<ApiMessageBean> detailList = new ArrayList<ApiMessageBean>();

    public void setDataList(ArrayList<ApiMessageBean> mList) {
    
        detailList = mList;
    }
    
    public List<ApiMessageBean> getDataList() {
        return detailList;
    }

	@Override
	public Object getObject(int index) {
        // index must lie in 0 to getCount() minus 1, otherwise ArrayList.get throws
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

			
	public static ApiMessageList parse(JSONObject obj) throws JSONException {
		ApiMessageList list = new ApiMessageList();
        // A missing or non-array msg_list throws JSONException, and each element must be a JSON
        // object for the cast to succeed.
        JSONArray threadList = obj.getJSONArray("msg_list");
        final int length = threadList.length();
        for (int i = 0; i < length; i++) {
            JSONObject threadJson = (JSONObject) threadList.get(i);
            
            list.getDataList().add(ApiMessageBean.parse(threadJson));
        }
        return list;
    }
}
