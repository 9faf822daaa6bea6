/*
 * Builds and enqueues Volley HTTP requests for account and per-article user actions against the
 * news backend. Each static method reads the current user through UserStatusUtil.getUser() and
 * puts its token into the request, usually with NewsApplication.sVersionName as v. It then creates
 * a JsonObjectRequest, or a MultipartRequest for the avatar upload, sets caching and a retry
 * policy, and adds it to the shared queue from the application's data controller. Every method
 * returns at once, and results reach the caller's listeners later. Login is the only method that
 * handles its own response: it stores the account JSON through the preference controller when the
 * server grants an id and a token.
 */
package com.sollavik.mobile.topnews.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; all shared state lives in NewsApplication (version name, device code,
 * preferences, request queue) and in whatever UserStatusUtil.getUser() returns.
 */
public class UserApi {

    public static void UserAction(int type,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // With no current user nothing is sent, and neither listener is ever called, so callers
        // must not wait on a response in that case.
        if (mUser == null) {
            return;
        }
        // The action code and the token travel as query parameters; for example, type 3 yields
        // "?type=3&token=<token>&v=<version>".
        String url = "http://api.newsfeed.example/ttapi/Notify/" + "?type=" + type + "&token="
                + mUser.getToken() + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        // Turning off Volley's response cache makes each call reach the server instead of being
        // answered from a stored copy keyed by the same URL.
        request.setShouldCache(false);
        // 30 * 60000 gives 1,800,000 ms, a 30-minute timeout; zero retries means a single attempt,
        // and a multiplier of 1.0 keeps the timeout from growing.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 60000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Makes sure an account exists: it reuses the stored account when that is complete, and
     * otherwise asks the server to create one for this device and saves the result.
     */
    public static void Login(NewsApplication app) {
        String userStr = NewsApplication.getInstance().getPreferenceController()
                .getAccountUserInfo();
        // The stored string is the loginUserInfo JSON saved at 71, so it parses back into the same
        // UserBean shape.
        if (StringUtils.isNotEmpty(userStr)) {
            try {
                JSONObject response = new JSONObject(userStr);
                UserBean mUser = UserBean.parse(response);
                // An account counts as usable only with a positive id and a non-empty token; for
                // example, id 0 or an empty token falls through and creates a new account.
                if (mUser.getId() > 0 && StringUtils.isNotEmpty(mUser.getToken())) {
                    return;
                }
            } catch (JSONException e1) {
                // A stored string that is not valid JSON is not fatal: control falls through to
                // the network request below, which overwrites it on success.
                e1.printStackTrace();
            }
        }
        // from=2 is a fixed value, and DeviceCode carries NewsApplication.mPhoneIMEI, so the
        // server can tie the created account to this device.
        String url = "http://api.newsfeed.example/ttapi/UserCreate" + "?from=2" + "&v="
                + NewsApplication.sVersionName + "&DeviceCode=" + NewsApplication.mPhoneIMEI;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        // Lowercasing first makes the check case-insensitive, so "True" and "TRUE"
                        // both pass; any other value, including a missing key that yields "",
                        // leaves stored data untouched.
                        if (JSONUtils.getString(response, "ok", "").toLowerCase().equals(
                                "true")) {
                            try {
                                // getJSONObject throws JSONException when loginUserInfo is absent;
                                // the catch at 78 swallows it, so nothing is saved in that case.
                                UserBean mUser = UserBean.parse(response
                                        .getJSONObject("loginUserInfo"));
                                // The same id and token test as at 50 runs here, so only an
                                // account that would pass the early-return check on the next
                                // launch is persisted.
                                if (mUser.getId() > 0
                                        && StringUtils.isNotEmpty(mUser.getToken())) {
                                    // Saves the raw loginUserInfo object rather than the whole
                                    // response, which is exactly the string that 44–49 parse on
                                    // the next call.
                                    NewsApplication.getInstance().getPreferenceController()
                                            .saveAccountUserInfo(
                                                    response.getJSONObject("loginUserInfo")
                                                            .toString());
                                    // Records when the account info was last written, right after
                                    // the info itself, so the two stay in step.
                                    NewsApplication.getInstance().getPreferenceController()
                                            .saveLastAccountUserUpdate();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        request.setShouldCache(false);
        // Account creation gets a 30-second timeout and one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Sends an article operation: newsID goes out as id and type as opt. The meaning of each opt
     * value is set by the caller and the server.
     */
    public static void UserOpt(int newsID, int type,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/OptArt" + "?id=" + newsID + "&opt=" + type + "&token="
                + mUser.getToken() + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Sends only the article id and token to DingArtCmt; unlike UserOpt there is no operation
     * code, so every call makes the same kind of request.
     */
    public static void UserCommentOpt(int newsID,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/DingArtCmt" + "?id=" + newsID + "&token="
                + mUser.getToken() + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Publishes a comment as a POST with a JSON body instead of query parameters, so content needs
     * no URL encoding here.
     */
    public static void UserPublicArtCmt(int Id, int type, String content,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/PublishArtCmt?";
        Map<String, String> params = new HashMap<String, String>();
        // Numbers are turned into strings by concatenating with "" so that every value in the map
        // is a String; for example, 42 becomes "42".
        params.put("targetid", Id + "");
        params.put("type", type + "");
        params.put("content", content);
        params.put("token", mUser.getToken());
        // new JSONObject(params) copies the map entries into a JSON object that Volley sends as
        // the request body, such as {"targetid":"42","type":"1","content":"...","token":"..."}.
        JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, new JSONObject(
                params),
                listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Reports a target with a cause; content is free text and goes in the query string, so it is
     * encoded first, unlike the JSON body used at 128.
     */
    public static void UserReportAccusation(int Id, int type, int caseid, String content,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String encodedContent;
        try {
            // URL-encodes as UTF-8 so spaces, ampersands and non-ASCII text cannot break the
            // query; for example, "a b&c" becomes "a+b%26c".
            encodedContent = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // When encoding fails the method returns without sending, and neither listener is
            // notified.
            return;
        }
        String url = "http://api.newsfeed.example/ttapi/ReportAccusation" + "?target_id=" + Id
                + "&cause_id=" + caseid + "&target_type=" + type + "&cause_content=" + encodedContent + "&token="
                + mUser.getToken() + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Marks an article as uninterested, with a 20-second timeout and a single attempt like most of
     * the calls below.
     */
    public static void UserUninterested(int newsID, int type,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/Uninterested" + "?id=" + newsID + "&type="
                + type + "&token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Sends the mobile number and password as query parameters along with the current user's
     * token; the server's reply reaches the caller's listener unchanged, and nothing is stored
     * here.
     */
    public static void UserLogin(String userName, String userPwd,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/Login/" + "?token=" + mUser.getToken() + "&mobile="
                + userName + "&password=" + userPwd + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Requests a code for the given mobile number; the code parameter of UserRegister and
     * UserReChangePwd expects the value this request produces.
     */
    public static void UserIdentifyingCode(String mobilephone,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/IdentifyingCode/" + "?token=" + mUser.getToken()
                + "&mobile=" + mobilephone + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Registers by sending mobile, password and code together with the current token in a single
     * GET request.
     */
    public static void UserRegister(String mobilephone, String userPwd, String code,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/Reg/" + "?token=" + mUser.getToken() + "&mobile="
                + mobilephone + "&password=" + userPwd + "&code=" + code + "&v="
                + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Sends only the token and the version; any clearing of local account data is left to the
     * caller's listener.
     */
    public static void UserLogOut(Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/Logout/" + "?token=" + mUser.getToken() + "&v="
                + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * The new password goes out under the parameter name newpassword, and the server pairs it with
     * code and mobile.
     */
    public static void UserReChangePwd(String mobilephone, String userPwd, String code,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/ReSetPwd/" + "?token=" + mUser.getToken() + "&newpassword="
                + userPwd
                + "&code=" + code + "&mobile=" + mobilephone + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * The nickname is put into the URL as given, without the encoding applied at 141.
     */
    public static void UserUpdateNick(String nick, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/UpdateNickName/" + "?token=" + mUser.getToken()
                + "&newnickname=" + nick
                + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * The signature text is put into the URL as given, like the nickname at 239.
     */
    public static void UserUpdateSign(String mSign, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/UpdateSignature/" + "?token=" + mUser.getToken()
                + "&newsignature="
                + mSign + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Uploads an avatar image; the listener receives the raw response as a String rather than a
     * JSONObject, because MultipartRequest is typed differently from the JSON requests.
     */
    public static void UserUploadPhoto(String uploadFile,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // The URL ends in "?" with no query; the token goes in the map passed to the request at
        // 271 instead.
        String url = "http://api.newsfeed.example/ttapi/UpdateAvatar/" + "?";
        // The path is passed both as a string and as a File, and the request is built from both.
        File file = new File(uploadFile);
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", mUser.getToken());
        MultipartRequest request = new MultipartRequest(url, errorListener, listener, uploadFile,
                file, map);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);

    }

    /**
     * Pages through reply messages; pageIndex goes out as p, so callers advance it themselves to
     * load more.
     */
    public static void getUserReplyList(int pageIndex, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/MsgList/" + "?token=" + mUser.getToken() + "&v="
                + NewsApplication.sVersionName + "&p=" + pageIndex;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * Same paging scheme as getUserReplyList, against the system-message list.
     */
    public static void getUSystemNoticeList(int pageIndex, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String url = "http://api.newsfeed.example/ttapi/SysMsgList/" + "?token=" + mUser.getToken() + "&v="
                + NewsApplication.sVersionName + "&p=" + pageIndex;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    public static void collectContent(NewsBean news, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // Unlike the account calls above, this one and the two after it return quietly when there
        // is no user or no article, and the listeners are not called.
        if (mUser == null || news == null) {
            return;
        }

        // Both the article id and its content type are sent, so the server can tell kinds of
        // content with the same id apart.
        String url = "http://api.newsfeed.example/ttapi/CollectContent" + "?token=" + mUser.getToken() + "&v="
                + NewsApplication.sVersionName + "&id=" + news.getNewsId() + "&type="
                + news.getContentType();
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    public static void removeCollection(NewsBean news, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        if (mUser == null || news == null) {
            return;
        }
        // The single article id is sent as id_list; toString() on getNewsId() gives the same text
        // that plain concatenation gives in collectContent.
        String url = "http://api.newsfeed.example/ttapi/RemoveCollection" + "?token=" + mUser.getToken() + "&v="
                + NewsApplication.sVersionName + "&id_list="
                + news.getNewsId().toString();
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);

    }

    public static void shareNews(NewsBean news, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        if (mUser == null || news == null) {
            return;
        }
        // Sends only the token and the article id, with no version parameter.
        String url = "http://api.newsfeed.example/ttapi/ShareArt" + "?token=" + mUser.getToken() + "&id="
                + news.getNewsId();
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);

    }

    /**
     * 我的页面 开启/关闭推送接口
     */
    public static void setPushUpdate(String mDeviceToken, String OnOff,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // With no user, the push switch request is never sent.
        if (mUser == null) {
            return;
        }
        // This endpoint names the token parameter UserToken instead of token, and it passes
        // DeviceToken and Switch through as given, so OnOff must already be in the form the server
        // expects.
        String url = "http://api.newsfeed.example/ttapi/UpdateNotice" + "?UserToken=" + mUser.getToken()
                + "&DeviceToken="
                + mDeviceToken + "&Switch=" + OnOff;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

    /**
     * 我的页面 消息设置状态
     */
    public static void getPushConfig(String mDeviceToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // With no user the lookup is skipped, so the listener never receives a configuration.
        if (mUser == null) {
            return;
        }
        // Uses the same UserToken and DeviceToken pair as setPushUpdate, so it reads back the
        // setting that call last stored for this device.
        String url = "http://api.newsfeed.example/ttapi/NoticeConfig" + "?UserToken=" + mUser.getToken()
                + "&DeviceToken="
                + mDeviceToken;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, listener,
                errorListener);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        NewsApplication.getInstance().getDataController().getRequestQueue()
                .add(request);
    }

}
