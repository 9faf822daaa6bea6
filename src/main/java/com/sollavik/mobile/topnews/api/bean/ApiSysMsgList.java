/*
 * Holds one page of system messages. parse builds it from the same msg_list key that
 * ApiMessageList reads, but decodes each element with ApiSysMsgBean.parse instead. Items are
 * served by index and count through IListableObject, and the page number stays 0 until setCurrPage
 * is called.
 */
package com.sollavik.mobile.topnews.api.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSysMsgList extends BasePageDetail implements IListableObject{
    private ArrayList<ApiSysMsgBean> detailList = new ArrayList<ApiSysMsgBean>();

    public void setDataList(ArrayList<ApiSysMsgBean> mList) {
    
        detailList = mList;
    }
    
    public List<ApiSysMsgBean> getDataList() {
        return detailList;
    }

	@Override
	public Object getObject(int index) {
        // Valid indexes run from 0 to getCount() minus 1; anything else makes ArrayList.get throw.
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
   
	public static ApiSysMsgList parse(JSONObject obj) throws JSONException {
        ApiSysMsgList list = new ApiSysMsgList();
        // Throws JSONException if msg_list is absent or not an array; a non-object element fails
        // the cast.
        JSONArray threadList = obj.getJSONArray("msg_list");
        final int length = threadList.length();
        for (int i = 0; i < length; i++) {
            JSONObject threadJson = (JSONObject) threadList.get(i);
            
            list.getDataList().add(ApiSysMsgBean.parse(threadJson));
        }
        return list;
    }
}
