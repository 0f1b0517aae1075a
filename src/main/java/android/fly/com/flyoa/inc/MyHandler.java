package android.fly.com.flyoa.inc;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, so API callbacks that arrive on a worker thread can post their
 * work to the UI thread.
 */
public class MyHandler extends Handler {
    public MyHandler() {
        // This uses the main looper rather than the creating thread's, so it can be built on a
        // worker thread.
        super(Looper.getMainLooper());
    }
}
