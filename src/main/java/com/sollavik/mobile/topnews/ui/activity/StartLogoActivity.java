/*
 * Splash screen that shows a fading logo and an optional cached splash ad, then moves on to
 * NewMainActivity. onCreate sends a user-action report and a client-configuration request through
 * Volley. When the configuration response arrives, it stores the list-play flag in preferences.
 * showTiexueSplashAd picks an ad entry from a JSON string kept in preferences and fills the fields
 * id, title and url. When the fade animation ends, a Runnable posted on mHandler starts
 * NewMainActivity and, if the ad image was tapped in the meantime, also opens the ad detail with
 * the saved title and url.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.Client_cfg;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 *
 */
public class StartLogoActivity extends BaseActivity {
    /**
     * Runs the delayed navigation on the thread that created the activity, once the fade animation
     * has ended.
     */
    private Handler mHandler = new Handler();
    private Client_cfg client_cfg;
    /**
     * Set to true only by the ad image's click listener; the navigation Runnables read it to
     * decide whether to open the ad detail after the main screen.
     */
    private Boolean isTiexueAdClick = false;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate for the splash ad: no scaling and no EXIF handling, so the image is drawn
     * at its own size in RGB_565, cached in memory and on disc.
     */
    private DisplayImageOptions options;//图片设置信息
    /**
     * listener and map are only filled in jump, and only when a stored account string is found, to
     * report a menu click.
     */
    private UmengListener listener;
    private HashMap<String, String> map;
    private TextView textView_jump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated by hand so the same root view can be searched and later animated
        // as a whole.
        View view = View.inflate(this, R.layout.activity_start, null);
        textView_jump = (TextView) view.findViewById(R.id.textView_jump);
        setContentView(view);
        // Resets the application's GPRS mode flag to false on every launch of this screen.
        NewsApplication.getInstance().setGPRSMode(false);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(false)
                .build();

        // The report is fire-and-forget: both listeners ignore the outcome and any exception
        // thrown while sending is swallowed, so it can never hold up the splash screen.
        try {
            final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {

                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
            UserApi.UserAction(1, listener, errorListener);
        } catch (Exception e) {
        }
        // The video list-play flag that VideoAdapter reads comes from the server's client configuration.
        getClientConfig();

        // Shows a fixed label, then " for Android ", then the version name held by
        // NewsApplication.
        TextView verInfo = (TextView) view.findViewById(R.id.start_version_info);
        verInfo.setText("\u5a31\u4e50\u5feb\u62a5 for Android " + NewsApplication.getInstance().sVersionName);
        // Has to run after setContentView, because it looks up the tiexuead image view on the
        // activity itself.
        showTiexueSplashAd();

        final Bundle bun = this.getIntent().getExtras();

        // Navigation is driven by this animation rather than a plain timer, so the screen stays
        // for the animation's length plus the 1000 ms delay posted when it ends.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // 动画结束后跳转到主界面
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(StartLogoActivity.this, NewMainActivity.class);
                        startActivity(intent);
                        // The main screen is always started first; the ad detail follows only if
                        // the ad was tapped before this Runnable ran, using title and url captured
                        // by showTiexueSplashAd.
                        if (isTiexueAdClick) {
                            NewsBean mNews = new NewsBean();
                            mNews.setSource_url(url);
                            mNews.setTitle(title);
                            ActivityJumpControl.getInstance(StartLogoActivity.this).gotoAdDetail(mNews);
                        }
                        // Finishing takes the splash off the back stack, so Back from the main
                        // screen does not return here.
                        finish();
                    }
                }, 1000);

            }
        });
    }

    /**
     * Set by jumpWhenCanClick when the window has no focus; onRestart checks it so the jump is
     * retried once the user comes back.
     */
    public boolean waitingOnRestart = false;

    /**
     * Opens the main screen only when the window has focus or a retry is pending. Example: called
     * without focus, it just sets waitingOnRestart; on restart onRestart calls it again, and the
     * flag alone now lets it start NewMainActivity and finish.
     */
    private void jumpWhenCanClick() {
        if (this.hasWindowFocus() || waitingOnRestart) {
            Intent intent = new Intent(this, NewMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            waitingOnRestart = true;
        }
    }

    /**
     * Same animate-then-navigate pattern as onCreate, but on the given view with a 400 ms delay.
     * It also reports a menu click for a stored account and forwards notification extras to the
     * main screen.
     */
    private void jump(View v) {
        final Bundle bun = this.getIntent().getExtras();

        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                //统计用户登录数据
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty stored account string is taken as a logged-in user.
                        String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
                        if (StringUtils.isNotEmpty(userStr)) {
                            listener = new UmengListener();
                            map = new HashMap<String, String>();
                            map.put("\u83dc\u5355\u540d\u79f0", "\u5934\u6761");
                            // Reports a menu click carrying a single fixed key/value pair.
                            listener.menuClickListener(StartLogoActivity.this, map);
                            try {
                                JSONObject response = new JSONObject(userStr);
                                // The parsed user is not used further; a malformed stored string
                                // only prints its stack trace, and navigation goes on.
                                UserBean mUser = UserBean.parse(response);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        Intent intent = new Intent(StartLogoActivity.this, NewMainActivity.class);
                        // A missing Id or ContentType makes parseInt throw, which the empty catch
                        // swallows, so the main screen still opens without extras. Example: Id
                        // "42" with ContentType "0" parses fine but fails the positive check, so
                        // nothing is forwarded.
                        try {
                            if (bun != null) {
                                String sid = bun.getString("Id");
                                String title = bun.getString("Title");
                                String stype = bun.getString("ContentType");
                                int id = Integer.parseInt(sid);
                                int type = Integer.parseInt(stype);
                                if (id > 0 && type > 0) {
                                    intent.putExtra("Id", id);
                                    intent.putExtra("Title", title);
                                    intent.putExtra("ContentType", type);
                                }
                            }
                        } catch (Exception e) {
                        }
                        startActivity(intent);
                        if (isTiexueAdClick) {
                            NewsBean mNews = new NewsBean();
                            mNews.setSource_url(url);
                            mNews.setTitle(title);
                            ActivityJumpControl.getInstance(StartLogoActivity.this).gotoAdDetail(mNews);
                        }
                        finish();
                    }
                }, 400);
            }
        });
    }

    @Override
    protected String getPageName() {
        return "LoginMobileActivity";
    }

    @Override
    protected void onRestart() {
        // Acts only when an earlier jumpWhenCanClick was deferred for lack of window focus.
        super.onRestart();
        if (waitingOnRestart) {
            jumpWhenCanClick();
        }
    }

    /**
     * 客户端配置
     */
    private void getClientConfig() {
        // Only a response whose "ok" field is the string "true" is used; any other value, a
        // JSONException or a network error leaves the stored list-play flag as it was.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {

                // Defaulting to "" keeps the equals call from failing when "ok" is absent.
                String status = JSONUtils.getString(result, "ok", "");
                if (status.equals("true")) {
                    JSONObject cfgObject = JSONUtils.getJSONObject(result, "client_cfg", null);
                    try {
                        client_cfg = NewsApi.getClientConfig(cfgObject);
                        NewsApplication.getInstance().getPreferenceController().setIsListPlay(client_cfg.isVideoOnOff());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Asynchronous: the splash carries on while the request runs, and the flag is stored
        // whenever the response arrives.
        NewsApi.getClientConfig(listener, errorListener);

    }


    /**
     * Defaults kept until showTiexueSplashAd reads an ad entry; title and url are read by the
     * navigation Runnables after the ad was tapped.
     */
    String id = "1";
    String title = "";
    String url = "";

    /**
     * 显示贴薛广告
     */
    private void showTiexueSplashAd() {
        // The ad JSON comes from preferences and is not fetched here; an empty value means no ad
        // is shown.
        String SplashAdContent = NewsApplication.getInstance().getPreferenceController().getTiexueSplashAdContent();
        if (StringUtils.isNotEmpty(SplashAdContent)) {
            JSONObject jo = null;
            JSONArray ja = null;
            try {

                jo = new JSONObject(SplashAdContent);
                // If parsing fails, jo or ja stays null and the ad is skipped entirely.
                ja = jo.getJSONArray("adContent_list");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jo != null && ja != null && ja.length() > 0) {
                String imagePath = "";
                try {
                    // With several entries, one is picked at random, seeded by the current time.
                    // Example: a list of 3 gives nextInt(3), so index 0, 1 or 2.
                    if (ja.length() > 1) {
                        Random r = new Random(System.currentTimeMillis());
                        JSONObject obj = ja.getJSONObject(r.nextInt(ja.length()));
                        id = obj.optString("Id");
                        title = obj.optString("Title");
                        url = obj.optString("EventData");//广告链接
                        // "Images" may hold a JSON array, a string containing an array, or JSON
                        // null (whose toString is "null"); only the first path is used.
                        if (obj.has("Images")) {
                            String temp = obj.get("Images").toString();
                            if (!"null".equals(temp)) {
                                try {
                                    //获取图片路径
                                    JSONArray clickList = obj.getJSONArray("Images");
                                    if (clickList.length() > 0) {
                                        imagePath = clickList.getString(0);

                                    }
                                } catch (Exception tex) {
                                    // Fallback for the string form: the text is parsed as an
                                    // array. If that also fails, the JSONException reaches the
                                    // outer catch and imagePath stays empty.
                                    JSONArray images = new JSONArray(temp);
                                    if (images.length() > 0) {
                                        //获取图片路径
                                        imagePath = images.getString(0);

                                    }
                                }
                            }
                        }
                    } else {
                        // With exactly one entry it is used directly, with the same field and
                        // Images handling as above.
                        JSONObject obj = ja.getJSONObject(0);
                        id = obj.optString("Id");
                        title = obj.optString("Title");
                        url = obj.optString("EventData");
                        if (obj.has("Images")) {
                            String temp = obj.get("Images").toString();
                            if (!"null".equals(temp)) {
                                try {
                                    JSONArray clickList = obj.getJSONArray("Images");
                                    if (clickList.length() > 0) {
                                        imagePath = clickList.getString(0);

                                    }
                                } catch (Exception tex) {
                                    JSONArray images = new JSONArray(temp);
                                    if (images.length() > 0) {
                                        imagePath = images.getString(0);

                                    }
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Without an image path nothing is displayed and no click listener is set, so
                // isTiexueAdClick stays false.
                if (!StringUtils.isEmpty(imagePath)) {
                    // Not yet on disc: the loader downloads and caches the image. This branch sets
                    // no click listener, so the ad only becomes tappable on a later launch, once
                    // the file is cached.
                    if (!imageLoader.getDiscCache().get(imagePath).exists()) {

                        imageLoader.displayImage(imagePath, (ImageView) StartLogoActivity.this.findViewById(R.id.tiexuead), options);
                    } else {
                        String cachedPath = imageLoader.getDiscCache().get(imagePath).getPath();
                        // Wrapping the cached file path in the file scheme makes the loader read
                        // straight from disc.
                        String imageUrl = ImageDownloader.Scheme.FILE.wrap(cachedPath);
                        ImageLoadingListener listener = new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Puts the loaded bitmap on the view directly; a null bitmap
                                // leaves the view as it was.
                                ImageView cImageView = (ImageView) view;
                                if (loadedImage != null) {
                                    cImageView.setImageBitmap(loadedImage);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        };
                        ImageView ad = (ImageView) StartLogoActivity.this
                                .findViewById(R.id.tiexuead);
                        imageLoader.displayImage(imageUrl, ad, options, listener);
                        // The tap only sets the flag; the ad detail is opened later by the
                        // navigation Runnable, after the main screen.
                        if (StringUtils.isNotEmpty(url)) {
                            ad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isTiexueAdClick = true;
                                }
                            });
                        }
                    }
                }
            }
        }
    }


}
