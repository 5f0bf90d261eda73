/*
 * Holds public static string constants, three keys and one channel value, that other code reads by
 * name.
 */
package com.telsara.boot;

public class Constant {
  public static final String TENJIN_APPKEY = "YOUR_TENJIN_APP_KEY";
  public static final String UMENG_APPKEY = "YOUR_UMENG_APP_KEY";
  public static final String UMENG_CHANNEL = "gg";
  public static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";  //填写AppFlyers数据
}
