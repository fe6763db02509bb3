/*
 * Groups shared constants as static fields of one interface: list start codes, player source and
 * playback state codes, channel group types, player engine types, a field separator, login
 * results, property keys, film types and message and download result codes. Numeric and string
 * codes are compared by value, so their exact spellings and numbers must stay as they are.
 */
package com.sellania.android.framework;

public interface SysConstant {
	
	// 游标开始位置
    public static final int BEGINCODE_HOTCHANNEL = 100;
    /**
     * The two start codes sit 100 apart, at 100 and 200.
     */
    public static final int BEGINCODE_MYCHANNEL = 200;
    
    // 播放器源状态
    public static final int SOURCE_STATE_INIT = 0;
    /**
     * Source states rise in order 0, 1, 2 from init through loading to loaded.
     */
    public static final int SOURCE_STATE_LOADING = 1;
    public static final int SOURCE_STATE_LOADED = 2;

    // 播放器状态
    public static final int PLAYER_STATE_ERROR = -1;
    /**
     * Playback states run from -1 for error through 0 to 7; a value below 0 marks the error case.
     */
    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_PREPARING = 1;
    public static final int PLAYER_STATE_PREPARED = 2;
    public static final int PLAYER_STATE_PLAYING = 3;
    public static final int PLAYER_STATE_PAUSED = 4;
    public static final int PLAYER_STATE_PLAYBACK_COMPLETED = 5;
    public static final int PLAYER_STATE_SUSPEND = 6;
    public static final int PLAYER_STATE_RESUME = 7;
    
    /**
     * 8 falls outside the 0..7 playback sequence that ends with RESUME.
     */
    public static final int PLAYER_STATE_SUSPEND_UNSUPPORTED = 8;
    
    // 直播节目分类:0直播，1广告，2电影，3热点新闻，4自定义专辑，5微视频，6微电影，7在线直播
    public static final String CHANNEL_GROUPTYPE_LIVE = "0";
    /**
     * Group types are strings "0" to "7", so they must be compared with equals against string
     * data, not with ints.
     */
    public static final String CHANNEL_GROUPTYPE_ADVERT = "1";
    public static final String CHANNEL_GROUPTYPE_MOVIE = "2";
    public static final String CHANNEL_GROUPTYPE_HOT = "3";
    public static final String CHANNEL_GROUPTYPE_CUSTOM = "4";
    public static final String CHANNEL_GROUPTYPE_WEIVIDEO = "5";
    public static final String CHANNEL_GROUPTYPE_WEIMOVIE = "6";
    public static final String CHANNEL_GROUPTYPE_ONLINELIVE = "7";
    
    // CYBERLINK、GOOGLE播放器类型
    public static final int PLAYERTYPE_GOOGLE = 0;
    public static final int PLAYERTYPE_CYBER = 1;
    
    // 字段分隔符
    public static final String FIELD_SEPARATOR = "|";

	// 节目分类TAG
    public static final String TAG_HOTPROGRAM = "hot";
    
    // 登录结果
    public static final String LOGIN_SUCCESS = "1";
    /**
     * Login results are strings, with "-1" for an unknown user, separate from the "0" for failure.
     */
    public static final String LOGIN_FAIL = "0";
    public static final String LOGIN_NOUSER = "-1";
    
    // 预取属性KEY
    public static final String PRE_REMOTE_IP = "remoteIp";// 远程IP
    /**
     * Keys are case-sensitive as written: "languagecode" is all lower case, while "regionCode"
     * uses camel case.
     */
    public static final String PRE_DEVICE_ID = "deviceId";// 设备号
    public static final String PRE_MAC = "mac";// MAC地址
    public static final String PRE_USER_ID = "userId";// 用户号
    public static final String PRE_LINK_KEY = "linkKey";// 连接号
    public static final String PRE_LANGUAGE = "language";// 语言
    public static final String PRE_LANGUAGE_CODE = "languagecode";// 语言编码
    public static final String PRE_REGION = "region";// 地区
    public static final String PRE_REGION_CODE = "regionCode";// 地区编码
    public static final String PRE_CLIENT_TYPE = "clienttype";// 客户端类型
    public static final String PRE_LIVE_KEY = "liveKey";    // 用户直接点播传过来的频道号
    
    // 微电影1、微视频2
    public static final String FILMTYPE_WEIMOVIE = "1";
    /**
     * Film types use "1" and "2", a different numbering from the group-type codes "5" and "6" for
     * the same two kinds.
     */
    public static final String FILMTYPE_WEIVIDEO = "2";
    
    public static final int MESSAGE_SUCCESS = 0;
    public static final int MESSAGE_FAIL = 1;
    
    // 下载结果
    public static final long DOWNLOAD_SUCCESS = 0;
    public static final long DOWNLOAD_FAIL = 1;
    public static final long DOWNLOAD_USERABORT = 2;
}
