package app.build;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.example.gameapp.game31.vivo";
  public static final String buildType = "release";
  public static final int versionCode = 329;
  public static final String versionName = "3.2.9";
}
