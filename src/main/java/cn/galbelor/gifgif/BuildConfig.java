package cn.galbelor.gifgif;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.galbelor.gifgif";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 123000;
  public static final String VERSION_NAME = "1.2.3.0";
  public static final boolean ENABLE_ANALYTICS = true;
  public static final boolean ENABLE_MOCK_DATA = false;
  public static final boolean ENABLE_LOG_OUTPUT = false;
}
