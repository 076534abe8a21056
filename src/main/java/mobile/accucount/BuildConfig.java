package mobile.accucount;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mobile.accucount";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2025.1";
  public static final int VERSION_CODE = 35;
}
