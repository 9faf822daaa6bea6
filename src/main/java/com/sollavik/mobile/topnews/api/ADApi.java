/*
 * Requests ad data from the ad server through the shared Volley queue held by NewsApplication's
 * data controller. Each request runs only when its matching switch from OnLineConfigs is on, and
 * otherwise the method returns without queuing anything. The list, content and forum-ad methods
 * pass the JSON response to caller-supplied listeners. The splash method runs only when the
 * preference controller says its stored data needs updating, and it saves a successful response
 * there itself.
 */
package com.sollavik.mobile.topnews.api;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.config.OnLineConfigs;
import com.sollavik.mobile.topnews.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 广告的显示controller
 */
public class ADApi {
	
    /**
     * Only queries the list-page switch on the OnLineConfigs instance for this activity; no
     * request is sent and nothing is returned to the caller.
     */
    public static void getListAD(Activity mActivity){
    	OnLineConfigs.getInstance(mActivity).isListPageOnOff();
    }
    
    public static void getContentAD(Activity mActivity){
    	OnLineConfigs.getInstance(mActivity).isContentPageOnOff();
    }
    
    /**
     * 铁血论坛入口广告
     * 开关关闭时不发请求
     */
    public static void getTiexueAD(Activity mActivity, Response.Listener<JSONObject> listener,
    		Response.ErrorListener errorListener){
    	// When the switch is off nothing is queued and neither listener is ever called, so callers
    	// must not wait on a callback in that case.
    	boolean isshow = OnLineConfigs.getInstance(mActivity).getTiexueADOnOff();
    	if(isshow){
    		// Any exception while building or queuing the request is caught and dropped, which
    		// also leaves both listeners uncalled.
    		try {
    			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, "http://v3.api.adserver.example/ttapi/MerlinAdList", null, listener, errorListener);
    			mRequest.setShouldCache(false);
    			mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //20秒超时，不重试
    			NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
			} catch (Exception e) {
			}
    		
    	}
    }
    
    /**
     * 铁血论坛刷新后广告
     */
    public static void getTiexueRefAD(Activity mActivity, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
    	// Same switch, endpoint, cache and retry settings as getTiexueAD, so the two requests are
    	// identical on the wire.
    	boolean isshow = OnLineConfigs.getInstance(mActivity).getTiexueADOnOff();
    	if(isshow){
    		try {
    			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, "http://v3.api.adserver.example/ttapi/MerlinAdList", null, listener, errorListener);
    			mRequest.setShouldCache(false);
    			mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //20秒超时，不重试
    			NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
			} catch (Exception e) {
			}
    	}
    }
    
    public static void getTiexueSplashAd(final NewsApplication app) {
        // The fetch below happens only when this check reports that the stored splash data needs
        // updating; otherwise the method does nothing.
        boolean isneedUpdate = app.getPreferenceController().isTiexueSplashADDataNeedUpdate();
        
        if(isneedUpdate){
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, "http://v3.api.adserver.example/ttapi/MerlinSplashAdList", null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String resultFlag = JSONUtils.getString(response,"ok", "");
                    
                    // Saves only when the "ok" field reads "true" in any letter case, so "TRUE"
                    // passes; a missing field gives the default empty string and nothing is saved.
                    if (resultFlag.toLowerCase().equals("true")) {
                        try {
                            // Content is stored first and the update time second, so if saving the
                            // content throws, the update time is not written either.
                            NewsApplication.getInstance().getPreferenceController().saveTiexueSplashAdContent(response.toString());
                            NewsApplication.getInstance().getPreferenceController().saveTiexueSplashAdLastUpdateTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors are ignored and the stored splash data stays as it was.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        // Unlike the other ad requests, this one may be served from Volley's cache, with a 30000
        // ms timeout and no retry.
        mRequest.setShouldCache(true);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
        }
    }
    
    /**
     * 铁血正文大广告
     */
    public static void getTiexueContentBigAd(Activity mActivity, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener){
    	// Gated by its own switch, getTiexueContentBigAD, which is separate from getTiexueADOnOff.
    	boolean isshow = OnLineConfigs.getInstance(mActivity).getTiexueContentBigAD();
    	if(isshow){
    		try {
    			// The ApiConfig URL carries no query part, so no token, market or version is sent
    			// with this request.
    			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, ApiConfig.API_URL_AD_TIEXUECONTENT_BIG, null, listener, errorListener);
    			mRequest.setShouldCache(false);
    			mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //20秒超时，不重试
    			NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
			} catch (Exception e) {
			}
    	}
    }
    
    
    /**
     * 铁血正文小广告
     */
    public static void getTiexueContentSmallAd(Activity mActivity, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener){
    	// Follows the same pattern as the big-ad method, with its own switch and its own ApiConfig
    	// URL.
    	boolean isshow = OnLineConfigs.getInstance(mActivity).getTiexueContentSmallAD();
    	if(isshow){
    		try {
    			JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, ApiConfig.API_URL_AD_TIEXUECONTENT_SMALL, null, listener, errorListener);
    			mRequest.setShouldCache(false);
    			mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //20秒超时，不重试
    			NewsApplication.getInstance().getDataController().getRequestQueue().add(mRequest);
			} catch (Exception e) {
			}
    	}
    }
}
