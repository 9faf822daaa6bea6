/*
 * Holds remotely tunable switches and numbers for video, ads, list layout and scheduled tasks,
 * read through the Umeng OnlineConfigAgent. getInstance builds a single instance lazily, and its
 * constructor fetches every key as a string and converts it with StringParseBoolean or
 * StringParseInt, falling back to a built-in default when the value is empty or cannot be parsed.
 * After that the values stay fixed for the life of the instance. Later getInstance calls only swap
 * the stored context and never fetch again, and the getters return the cached fields.
 */
package com.sollavik.mobile.topnews.config;

import android.content.Context;

import com.sollavik.mobile.topnews.utils.StringUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class OnLineConfigs {
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static OnLineConfigs mInstance = null;
	private boolean VideoOnOff = true; // 视频播放开关
	private boolean StartPageOnOff = true; // 启动页广告开关
	private boolean ListPageOnOff = true; // 列表页广告开关
	private boolean ContentPageOnOff = true; // 内容页广告开关
	private int ContentIntervalNum = 3; // 内容页闪屏间隔条数
	private int ListStartPos = 6; // 列表页开始位置
	private int ListIntervalNum = 8; // 列表页间隔条数
	private int ListDiscoverPos = 4; // 列表页发现更多位置

	private int OpenIntervalNum = 40; // 打开间隔时间
	private int OpenCannelNum = 3; // 打开首选帖子频道号

	private boolean TiexueADOnOff = false; // 广告开关
	private int TiexueADChance = 50; // 广告显示几率
	private boolean TiexueADIsTop = false; // 广告在列表页前面
	private boolean TiexueContentBigAD = false; // 广告详情页大图开关
	private boolean TiexueContentSmallAD = false; // 广告详情页底部开关
	private boolean ArticleMonitorSwitch = true; // 文章访问监控开关
	/**
	 * Kept as one raw pipe-separated string; splitting it into parts is left to whoever reads
	 * getPushConfigs.
	 */
	private String PushConfigs = "true|5|15|30"; // 定时任务设置
	private String ShareHostUrl = "m.newsportal.example";
	/**
	 * Replaced on every later getInstance call, but the remote reads in the constructor use only
	 * the context passed by the first caller.
	 */
	private Context context = null;

	private OnLineConfigs(Context mContext) {
		this.context = mContext;

		// Remote keys mostly match the field names, but TiexueADIsTop is read from TiexueADTop and
		// PushConfigs from PushConfig, so those remote entries must use the shorter names.
		String videoValue = OnlineConfigAgent.getInstance().getConfigParams(context, "VideoOnOff");
		String startPageValue = OnlineConfigAgent.getInstance().getConfigParams(context, "StartPageOnOff");
		String listPageValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ListPageOnOff");
		String contentPageValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ContentPageOnOff");
		String listStartValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ListStartPos");
		String listIntervalValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ListIntervalNum");
		String listDiscoverValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ListDiscoverPos");
		String contentIntervalNumValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ContentIntervalNum");
		String openIntervalNumValue = OnlineConfigAgent.getInstance().getConfigParams(context, "OpenIntervalNum");
		String OpenCannelNumValue = OnlineConfigAgent.getInstance().getConfigParams(context, "OpenCannelNum");
		String TiexueADOnOffValue = OnlineConfigAgent.getInstance().getConfigParams(context, "TiexueADOnOff");
		String TiexueADChanceValue = OnlineConfigAgent.getInstance().getConfigParams(context, "TiexueADChance");
		String TiexueADIsTopValue = OnlineConfigAgent.getInstance().getConfigParams(context, "TiexueADTop");
		String TiexueContentBigADValue = OnlineConfigAgent.getInstance().getConfigParams(context,
				"TiexueContentBigAD");
		String TiexueContentSmallADValue = OnlineConfigAgent.getInstance().getConfigParams(context,
				"TiexueContentSmallAD");
		String PushConfigsValue = OnlineConfigAgent.getInstance().getConfigParams(context, "PushConfig");
		String ShareHostUrlValue = OnlineConfigAgent.getInstance().getConfigParams(context, "ShareHostUrl");
		String ArticleMonitorSwitch = OnlineConfigAgent.getInstance().getConfigParams(context, "ArticleMonitorSwitch");

		// When remote data is absent, the fallbacks passed here decide the result, not the field
		// initializers. StartPageOnOff and ListPageOnOff therefore end up false even though their
		// fields start as true, while the numeric fallbacks repeat the initial field values.
		VideoOnOff = StringParseBoolean(videoValue, true);
		StartPageOnOff = StringParseBoolean(startPageValue, false);
		ListPageOnOff = StringParseBoolean(listPageValue, false);
		ContentPageOnOff = StringParseBoolean(contentPageValue, true);
		ListStartPos = StringParseInt(listStartValue, 6);
		ListIntervalNum = StringParseInt(listIntervalValue, 8);
		ListDiscoverPos = StringParseInt(listDiscoverValue, 4);
		ContentIntervalNum = StringParseInt(contentIntervalNumValue, 3);
		OpenIntervalNum = StringParseInt(openIntervalNumValue, 40);
		OpenCannelNum = StringParseInt(OpenCannelNumValue, 3);
		TiexueADOnOff = StringParseBoolean(TiexueADOnOffValue, false);
		TiexueADChance = StringParseInt(TiexueADChanceValue, 50);
		TiexueADIsTop = StringParseBoolean(TiexueADIsTopValue, false);
		TiexueContentBigAD = StringParseBoolean(TiexueContentBigADValue, false);
		TiexueContentSmallAD = StringParseBoolean(TiexueContentSmallADValue, false);
		// The this prefix is needed because the local String of the same name shadows the boolean
		// field.
		this.ArticleMonitorSwitch = StringParseBoolean(ArticleMonitorSwitch, true);
		// Strings are copied only when non-empty, so an empty remote value keeps the built-in
		// default rather than clearing it.
		if (!StringUtils.isEmpty(PushConfigsValue)) {
			this.PushConfigs = PushConfigsValue;
		}
		if (!StringUtils.isEmpty(ShareHostUrlValue)) {
			this.ShareHostUrl = ShareHostUrlValue;
		}
	}

	/**
	 * Returns the default only when the value is empty. Any non-empty value is true only if it
	 * equals true ignoring case, so TRUE gives true, but 1, yes or true with a trailing space give
	 * false rather than the default.
	 */
	private boolean StringParseBoolean(String value, boolean defaultvalue) {
		boolean parsevalue = defaultvalue;

		if (!StringUtils.isEmpty(value)) {
			try {
				parsevalue = value.toLowerCase().equals("true");
			} catch (Exception ex) {
				parsevalue = defaultvalue;
			}
		}
		return parsevalue;
	}

	/**
	 * Unlike StringParseBoolean, this has no empty check. A null, empty, non-numeric, space-padded
	 * or out-of-range string makes Integer.parseInt throw, and the catch returns the default: 12
	 * gives 12, while abc gives the default.
	 */
	private int StringParseInt(String value, int defaultvalue) {
		int parsevalue = defaultvalue;

		try {
			parsevalue = Integer.parseInt(value);
		} catch (Exception ex) {
			parsevalue = defaultvalue;
		}
		return parsevalue;
	}

	/**
	 * The first call builds the instance and does all remote reads with its context. Any later
	 * call reuses that instance and only replaces the stored context, so remote values are read
	 * once per instance.
	 */
	public static OnLineConfigs getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new OnLineConfigs(mContext);
		} else {
			mInstance.context = mContext;
		}
		return mInstance;
	}

	public boolean isVideoOnOff() {
		return VideoOnOff;
	}

	public boolean isStartPageOnOff() {
		return StartPageOnOff;
	}

	public boolean isListPageOnOff() {
		return ListPageOnOff;
	}

	public boolean isContentPageOnOff() {
		return ContentPageOnOff;
	}

	public int getListStartPos() {
		return ListStartPos;
	}

	public int getListIntervalNum() {
		return ListIntervalNum;
	}

	public int getListDiscoverPos() {
		return ListDiscoverPos;
	}

	public int getContentIntervalNum() {
		return ContentIntervalNum;
	}

	public int getOpenIntervalNum() {
		return OpenIntervalNum;
	}

	public int getOpenCannelNum() {
		return OpenCannelNum;
	}

	public boolean getTiexueADOnOff() {
		return TiexueADOnOff;
	}

	public int getTiexueADChance() {
		return TiexueADChance;
	}

	public boolean getTiexueADIsTop() {
		return TiexueADIsTop;
	}

	public boolean getTiexueContentBigAD() {
		return TiexueContentBigAD;
	}

	public boolean getTiexueContentSmallAD() {
		return TiexueContentSmallAD;
	}

	public String getPushConfigs() {
		return PushConfigs;
	}

	public String getShareHostUrl() {
		return ShareHostUrl;
	}

	public boolean isArticleMonitorSwitch() {
		return ArticleMonitorSwitch;
	}
}
