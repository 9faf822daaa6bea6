/*
 * Reads the account JSON saved in preferences and parses it into a UserBean; empty, missing or
 * malformed data gives a fresh UserBean, so callers never receive null.
 */
package com.sollavik.mobile.topnews.utils;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.api.bean.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusUtil {
	
	public static UserBean getUser() {
		String userStr = NewsApplication.getInstance()
				.getPreferenceController().getAccountUserInfo();
		UserBean mUser = null;
		if (StringUtils.isNotEmpty(userStr)) {
			try {
				JSONObject response = new JSONObject(userStr);
				mUser = UserBean.parse(response);
			} catch (JSONException e) {
				mUser = null;
				e.printStackTrace();
			}
		}
		if (mUser == null) {
			mUser = new UserBean();
		}
		return mUser;
	}
}
