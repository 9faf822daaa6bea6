/*
 * Sets up process-wide state when the app starts and exposes it through a static singleton.
 * onCreate runs a fixed sequence. It records this instance and the device id and configures the
 * Umeng share and login services. It then builds the preference, data, cache and theme controllers
 * and loads saved flags from preferences. Last, it configures the image loader, reads version and
 * channel metadata, and installs the push message handler. Most flag setters write through
 * PreferenceController. Other code reaches the shared objects through getInstance() and the
 * getters, which return null until onCreate has built them.
 */
package com.sollavik.mobile.topnews;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.sollavik.mobile.topnews.api.ADApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.controller.CacheController;
import com.sollavik.mobile.topnews.controller.DataController;
import com.sollavik.mobile.topnews.controller.PreferenceController;
import com.sollavik.mobile.topnews.db.SQLHelper;
import com.sollavik.mobile.topnews.theme.AppTheme;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class NewsApplication extends Application {

    /**
     * Filled from the UMENG_CHANNEL manifest metadata by getMarketName; reset to empty if the
     * package lookup throws.
     */
    public static String sMarketName = "";
    /**
     * Filled by initPackageInfo during onCreate; if the package lookup throws, this stays null and
     * sVersionCode stays 0.
     */
    public static String sVersionName;
    public static int sVersionCode;
    /**
     * Starts empty and is overwritten in init() with whatever TelephonyManager.getDeviceId
     * returns.
     */
    public static String mPhoneIMEI = "";
    /**
     * Created in onCreate: the share service uses the social request type, and the login service
     * below gets a Sina SSO handler attached to its config.
     */
    public static UMSocialService umSocialService_Share;
    public static UMSocialService umSocialService_login;
    /**
     * Created in initPush; setPushMode calls enable or disable on it, so that setter needs
     * onCreate to have run first.
     */
    public PushAgent mPushAgent;
    /**
     * Loaded from preferences by initDayNightModel; setDayNightModel persists a new value but does
     * not touch this field.
     */
    public boolean isNightModel;    
    public boolean pushMode;
    public boolean GPRSMode;
    public boolean picMode;
    public boolean ifPublish;
    /**
     * The initializer sets true, but initifEssence sets it to false again during every onCreate.
     */
    public boolean ifEssence = true;
    public boolean ifThirdPlatLogin = false;
    public static String playUrl;
    public static String getPlayUrl() {
        return playUrl;
    }
    public static void setPlayUrl(String playUrl) {
        NewsApplication.playUrl = playUrl;
    }
    static int messageNotificationID=1;
  
    //加载状态识别
    public static boolean sRefershType = false;
    public static boolean sRefershLogin = false;
    public static boolean sRefershFirstIn = false;
    public static boolean ifFirstLoad = true;
    public  List<Object> refershlistAd=new ArrayList<Object>();
    public  List<Object> refershlistAd2=new ArrayList<Object>();
    public  List<Object> refershlistAd3=new ArrayList<Object>();
    public  List<Object> refershContentBDAd=new ArrayList<Object>();
    public  List<Object> refershContentJDAd=new ArrayList<Object>();
    public  List<Object> refershListTiexueAd=new ArrayList<Object>();
    public  List<Object> refershListTiexueRefAd=new ArrayList<Object>();
    public  List<Object> refershListTiexueContentBigAd=new ArrayList<Object>();
    public  List<Object> refershListTiexueContentSmallAd=new ArrayList<Object>();
    

    /**
     * Assigned in init() at the start of onCreate; getInstance returns null before that.
     */
    private static NewsApplication sInstance;

    private PreferenceController mPreferenceController;
    private DataController mDataController;// provide a data utility when you
                                           // pull messages from backend server,
                                           // this is to share/cache messages
    private CacheController mCacheController;// provide a way to share the cache
    private AppTheme mAppTheme;
    private SQLHelper sqlHelper;

    public AppException appException;

    /**
     * Runs on every launch, so the stored essence setting is forced back to false each start,
     * whatever setIfEssence saved earlier.
     */
    private  void initifEssence() {
    	this.ifEssence = false;
        this.mPreferenceController.setifEssence(false);
    }
    /**
     * Only persists the value; the ifEssence field itself is left unchanged.
     */
    public void setIfEssence(boolean ifEssence) {
    	this.mPreferenceController.setifEssence(ifEssence);
    }

    private void initOnLineConfig() {
        //友盟在线参数
        OnlineConfigAgent.getInstance().updateOnlineConfig(getApplicationContext());
    }

    /**
     * Only reads the saved flag into the field; it does not enable or disable the push agent.
     */
    private void initPushMode() {
        pushMode = mPreferenceController.isEnablePullMode();
    }

    /**
     * Installs a handler on the push agent that ignores custom messages. A notification with
     * builder_id 1 uses the notification_view layout, filled with the message title, text and
     * icons. Any other builder_id, such as 0 or 2, falls back to the handler's default
     * notification.
     */
    private void initPush() {
        mPushAgent = PushAgent.getInstance(this);
        UmengMessageHandler mMessageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
        	@Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Notification mNotification = null;
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        mNotification = builder.build();
                        mNotification.contentView = myNotificationView;
                        break;
                    default:
                        //其他builder_id按默认样式处理
                        mNotification = super.getNotification(context, msg);
                        break;
                }
                return mNotification;
            }

        };
        mPushAgent.setMessageHandler(mMessageHandler);

    }

    /**
     * Saves the choice, then switches the push agent on or off to match; mPushAgent is null until
     * initPush has run.
     */
    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
        mPreferenceController.saveEnablePullMode(pushMode);
        if (pushMode) {
            mPushAgent.enable();
        } else {
            mPushAgent.disable();
        }
    }

    public void initPicMode() {

        this.picMode = mPreferenceController.PicMode();
    }

    public void setPicMode(boolean picMode) {
        this.picMode = picMode;
        mPreferenceController.saveEnablePicMode(picMode);
    }

    public void setGPRSMode(boolean GPRSMode) {
        this.GPRSMode = GPRSMode;
        mPreferenceController.saveEnableGPRSMode(GPRSMode);
    }

    /**
     * Returns null if called before onCreate has reached init().
     */
    public static synchronized NewsApplication getInstance() {
        return sInstance;
    }

    public void initDayNightModel() {

        this.isNightModel = mPreferenceController.isDarkMode();
    }

    public void setDayNightModel(boolean nightModel) {
        mPreferenceController.saveDarkMode(nightModel);

    }

    public void setIfPublish(boolean ifPublish) {
        this.ifPublish = ifPublish;
        mPreferenceController.saveEnableIfPublish(ifPublish);

    }

    /**
     * Runs first in onCreate so that sInstance is set; getSQLHelper builds its helper from
     * sInstance.
     */
    private void init() {
        sInstance = this;
        appException = new AppException();

        TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        mPhoneIMEI = TelephonyMgr.getDeviceId();

    }

    /**
     * The init methods that read preferences use mPreferenceController, so onCreate calls this
     * before any of them.
     */
    private void initControllers() {
        mPreferenceController = new PreferenceController(this);

        mDataController = new DataController(this);
        mCacheController = new CacheController(this);

        mAppTheme = new AppTheme(this);
    }

    public PreferenceController getPreferenceController() {
        return mPreferenceController;
    }

    public CacheController getCacheController() {
        return mCacheController;
    }

    public DataController getDataController() {
        return mDataController;
    }

    public AppTheme getAppTheme() {
        return mAppTheme;
    }

    public AppTheme.ThemeMode getCurrentTheme() {
        return getAppTheme().getTheme();
    }

    private void initUserLogin() {
        UserApi.Login(this);
    }
    
    private void initTiexueSplashAd() {
    	ADApi.getTiexueSplashAd(this);
    }

    /**
     * 创建或打开一个Helper,防止多个数据库对象冲突
     */
    public SQLHelper getSQLHelper() {
        // Created lazily on first call and then reused, so every caller shares one SQLHelper;
        // onTerminate closes it.
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(sInstance);
        }
        return sqlHelper;
    }

    @Override
    public void onTerminate() {

        // Closes the helper only if getSQLHelper ever created it.
        if (sqlHelper != null) {
            sqlHelper.close();
        }

        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Placed before everything else so that the instance and the device id are set before
        // services and controllers are configured.
        init();  
        //初始化分享SDK的类
        umSocialService_Share =UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        umSocialService_login =UMServiceFactory.getUMSocialService("com.umeng.login");
        // 添加新浪SSO授权
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        umSocialService_login.getConfig().setSsoHandler(sinaSsoHandler);

        // Controllers are built before login, the splash ad and the preference-backed flags are
        // initialised.
        initControllers();      
        
        initUserLogin();
        
        initTiexueSplashAd();
 
        initDayNightModel();
        
        initifEssence();
        
        initPicMode();

        //获取UniverstalImageload缓存配置
        initImageLoader(getApplicationContext());
        
        initPackageInfo(); //版本名及版本号
 
        // Called for its side effect of filling sMarketName; the returned value is not used here.
        getMarketName(); //获取友盟渠道名  
        
        // The push handler is installed before initPushMode loads the saved push flag.
        initPush();
        
        initPushMode();
        initOnLineConfig();

    }

    /**
     * Queries the package manager twice for the same package; on NameNotFoundException both
     * statics keep their defaults.
     */
    private void initPackageInfo() {
        PackageManager packageManager = getPackageManager();
        try {
            sVersionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            sVersionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getMarketName() {
        try {
            sMarketName = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            sMarketName = "";
            e.printStackTrace();
        }

        return sMarketName;
    }

    /**
     * Never returns null: if the lookup fails, it returns a new PackageInfo whose versionName is
     * null and versionCode is 0.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }

    /**
     * Configures the shared ImageLoader singleton. Threads run at NORM_PRIORITY 5 minus 2, that is
     * 3. Only one size per image is kept in memory, disk cache files are named by MD5 hash, the
     * newest queued tasks run first, and debug logs are written.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }
}
