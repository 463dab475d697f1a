package ir.alriria.hesab;

public final class BuildConfig {
  public static final String API_BASE_URL = System.getProperty("hesab.api", "https://api.example");
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ir.alriria.hesab";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.0";
  public static final int VERSION_CODE = 10000;
}
