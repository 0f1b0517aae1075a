package android.fly.com.flyoa;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
