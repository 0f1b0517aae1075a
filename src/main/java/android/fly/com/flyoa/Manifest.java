/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package android.fly.com.flyoa;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="android.fly.com.flyoa.permission.JPUSH_MESSAGE";
  }
}
