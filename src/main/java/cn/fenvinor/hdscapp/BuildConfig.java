package cn.fenvinor.hdscapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.fenvinor.hdscapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Fenvinor";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1.1.0";
}
