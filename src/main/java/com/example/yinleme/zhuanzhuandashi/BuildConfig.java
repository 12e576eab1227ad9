package com.example.yinleme.zhuanzhuandashi;

import com.example.yinleme.gifzh.R;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.yinleme.gifzh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "other_guanwang8";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.6";
  // Field from product flavor: other_guanwang8
  public static final Integer ABOUT = R.mipmap.logo;
  public static final Integer LAUNCH = R.drawable.startpage7;
  // Field from product flavor: other_guanwang8
  public static final Integer LOGO2 = R.mipmap.logo;
}
