package com.evneren.gugu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evneren.gugu.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 88;
  public static final String VERSION_NAME = "4.8.7";
  public static final String DATA_PATH_SUFFIX = "";
  public static final String DEFAULT_CHANNEL = "chuman";
  public static final int DB_VERSION = 12;
  public static final int DB_IM_VERSION = 1;
  public static final String GETUI_ALIAS = "user";
  public static final String BUGLY_APPID = "YOUR_BUGLY_APPID";
  public static final String H5_Environment = "production";
  public static final String SHARE_APP_KEY = "YOUR_SHARE_APP_KEY";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
  public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
  public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
  public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
  public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
  public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
  public static final String SERVER_MODE = "OFFICIAL";
  public static final String BAICHUAN_APP_KEY = "YOUR_BAICHUAN_APP_KEY";
  public static final String ALIBABA_APP_SECRET = "YOUR_ALIBABA_APP_SECRET";
  public static final String ALIBABA_APP_KEY = "YOUR_BAICHUAN_APP_KEY";
  public static final String YW_USER_ID_PREFIX = "chumanapiuser";
  public static final int SUB_VERSION_CODE = 0;
}
