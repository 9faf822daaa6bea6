/*
 * Builds GET requests for the news backend's channel, list, detail, comment, search, mobile-check
 * and platform-login endpoints and adds them to the Volley queue held by NewsApplication's data
 * controller. Most request methods read the current user's token from UserStatusUtil, fall back to
 * an empty string, and append it to the query along with the version and sometimes the market
 * name. Responses go to caller-supplied listeners. The overloads that take a JSONObject then turn
 * those responses into beans by delegating to each bean's parse method.
 */
package com.sollavik.mobile.topnews.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.api.bean.Client_cfg;
import com.sollavik.mobile.topnews.api.bean.NewsBeanList;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.api.bean.ReplyList;
import com.sollavik.mobile.topnews.api.bean.SearchKeyWord;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsApi {
    /**
     * Set only by the constructor; the static methods below enqueue on the data controller's
     * queue, not on this field.
     */
    RequestQueue mQueue;

    public NewsApi(RequestQueue queue) {
        this.mQueue = queue;
    }

    /**
     * Sets neither caching nor a retry policy, so Volley's defaults apply, and it sends no token
     * or version.
     */
    public static void getClientConfig(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = ApiConfig.API_URL_GET_CLIENTCFT;
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);

        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }
    
  

	/**
	 * When there is no user or no token, token stays empty and UserApi.Login is called, but the
	 * URL is built from the already-empty local variable, so this request still goes out with an
	 * empty token.
	 */
	public static void getNewsBeanList(int channelID, int p, String timestamp, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        } else {
            UserApi.Login(NewsApplication.getInstance());
        }
        // The query is put together by plain concatenation with no encoding, so a null timestamp
        // becomes the text "null".
        String url = "http://v1.api.newsapp.example/ttapi/List/?token=" + token + "&channelId=" + channelID + "&type=" + p
                + "&timestamp=" + timestamp + "&market=" + NewsApplication.sMarketName + "&v="
                + NewsApplication.sVersionName;

        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mRequest.setShouldCache(false);
        // Each attempt waits 5000 ms, and a backoff multiplier of 0 keeps it at 5000 ms, so 1 try
        // plus 6 retries gives 7 attempts, about 35 seconds, before the error listener fires.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 6, 0)); //5秒超时，最多6次重试
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }
    
    /**
     * Uses the same token and login fallback as getNewsBeanList, but only the token and version go
     * into the URL; channelID, p and timestamp are not sent.
     */
    public static void getEssenceList(int channelID, int p, String timestamp, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        } else {
            UserApi.Login(NewsApplication.getInstance());
        }
        String url = "http://v1.api.newsapp.example/ttapi/EssenceArticleList/?token=" + token + "&v="
                + NewsApplication.sVersionName;

        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mRequest.setShouldCache(false);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 6, 0)); //5秒超时，最多6次重试
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

    /**
     * Unlike the list methods, the detail requests here, in getPushDetail and in getEssenceDetail
     * do not call Login when the token is missing; they just send an empty token.
     */
    public static void getNewsDetail(int newID, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }
        String url = "http://v1.api.newsapp.example/ttapi/Detailed?id=" + newID + "&token=" + token + "&market="
                + NewsApplication.sMarketName + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mRequest.setShouldCache(false);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 20秒超时，不重试
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

    public static void getPushDetail(int newID, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }
        String url = "http://v1.api.newsapp.example/ttapi/NoticeDetailed?id=" + newID + "&token=" + token + "&count=10"
                + "&market=" + NewsApplication.sMarketName + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mRequest.setShouldCache(false);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 20秒超时，不重试
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

    /**
     * Shares its name with the request method above but takes the response object, so the argument
     * types choose between sending and parsing. A JSONException from parsing passes to the caller.
     */
    public static Client_cfg getClientConfig(JSONObject obj) throws JSONException {
        return Client_cfg.parse(obj);
    }

    public static NewsBeanList getNewsBeanList(JSONObject obj) throws JSONException {
        return NewsBeanList.parse(obj);
    }

    public static void getEssenceDetail(int newID, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }
        String url = "http://v1.api.newsapp.example/ttapi/EssenceDetailed?id=" + newID + "&token=" + token + "&market="
                + NewsApplication.sMarketName + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mRequest.setShouldCache(false);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 20秒超时，不重试
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

    /**
     * Uses NewsDetailBean.parseDetail rather than parse.
     */
    public static NewsDetailBean getNewsDetail(JSONObject obj) throws JSONException {
        return NewsDetailBean.parseDetail(obj);
    }

    public static void getNewsReplyList(int newID, int p, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }
        String url = "http://v1.api.newsapp.example/ttapi/MoreArtCmtList?id=" + newID + "&p=" + p + "&token=" + token
                + "&v=" + NewsApplication.sVersionName;
        // No cache or retry settings are applied, so Volley's defaults hold, including response
        // caching. The same is true for search, channel list, comment detail and comment replies.
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

    public static ReplyList getNewsReplyList(JSONObject obj) throws JSONException {
        return ReplyList.parse(obj);
    }

    public static SearchKeyWord getKeywordsList(JSONObject obj) throws JSONException {
        return SearchKeyWord.parse(obj);
    }

    public static void getSearchResult(String key, int p, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String tag = "";

        // The keyword is URL-encoded as UTF-8, so a space becomes "+". If encoding throws, the
        // method returns without queuing anything and neither listener runs.
        try {
            tag = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }
        String url = "http://v1.api.newsapp.example/ttapi/SearchTag?token=" + token + "&tag=" + tag + "&p=" + p + "&v="
                + NewsApplication.sVersionName;
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

    public static void getChannelList(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }
        String url = "http://v1.api.newsapp.example/ttapi/ChannelList?token=" + token + "&v="
                + NewsApplication.sVersionName;

        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

    public static void getCommentDetail(int newID, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }
        String url = "http://v1.api.newsapp.example/ttapi/CommentDetail/?token=" + token + "&id=" + newID + "&v="
                + NewsApplication.sVersionName;
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

    public static void getCommentReplyList(int ID, int p, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }
        String url = "http://v1.api.newsapp.example/ttapi/ArtCmtReplyList?id=" + ID + "&p=" + p + "&token=" + token + "&v="
                + NewsApplication.sVersionName;
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

    public static void PlatformLogin(int type, String pid, String ptoken, String pnickname, String picon, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String token = "";
        if (mUser != null && mUser.getToken() != null) {
            token = mUser.getToken();
        }

        try {
            // Only pnickname and picon are encoded. If encoding throws, the stack trace is printed
            // and the request is still sent with the values as far as they were encoded.
            pnickname = URLEncoder.encode(pnickname, "utf-8");
            picon = URLEncoder.encode(picon, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The constant already ends in "?", so "token=" follows it directly; pid and ptoken go in
        // as given, and no version or market is added.
        String url = ApiConfig.API_URL_PLATFORMLOGIN + "token=" + token + "&type=" + type + "&pid=" + pid + "&ptoken=" + ptoken
                + "&pnickname=" + pnickname + "&picon=" + picon;

        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mRequest.setShouldCache(false);
        // Each attempt waits 30000 ms with a multiplier of 0, so up to 4 attempts take about 120
        // seconds before failure is reported.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 0)); //30秒超时，最多3次重试
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
    }

	public static void checkMobileUsed(String mobile, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    	// The mobile number is appended without encoding, and no token is sent.
    	String url = ApiConfig.API_URL_CHECKMOBILEUSED + "mobile=" + mobile;
		JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
		mRequest.setShouldCache(false);
		// The first try waits 5000 ms; after a timeout Volley adds 5000 × 5, so the single retry
		// waits 30000 ms, about 35 seconds in the worst case.
		mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 5));
		NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
	}


}
