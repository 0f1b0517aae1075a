/*
 * Loads server pictures into ImageViews. displayImage first shows the default resource or a cached
 * bitmap, then loads the picture on a new thread through load, which fetches and decodes it. The
 * result is cached by URL and handed back to the main thread through the handler. viewUrls
 * remembers the latest URL each view asked for, so a late answer cannot overwrite a newer request.
 */
package android.fly.com.flyoa.imageloader;

import android.fly.com.flyoa.mode.APIRequest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a picture of the server in an ImageView: the default at once, the picture once a worker
 * thread has loaded it (kept in memory for the next time).
 */
public class ImageLoader {
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * LruCache counts entries by default, so at most 50 bitmaps are kept and the least recently
     * used is evicted first.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
    /**
     * Weak keys let a discarded view drop out of the map; it is synchronized because the caller's
     * thread writes it and the main thread reads it.
     */
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public void displayImage(final ImageView imageView, final String url, int defaultResource) {
        // This is recorded before the cache check, so even a cache hit marks the view as wanting
        // this URL and any older pending load for it is ignored.
        viewUrls.put(imageView, url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(defaultResource);
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    // The bitmap is cached even when the view has moved on, so the next request
                    // for this URL is served at once.
                    cache.put(url, bitmap);
                    handler.post(new Runnable() {
                        public void run() {
                            // A reused row may show another picture by now
                            if (url.equals(viewUrls.get(imageView))) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private Bitmap load(String url) {
        try {
            // serverUrl may swap the scheme and host for the flyoa.server setting.
            HttpURLConnection connection = (HttpURLConnection) new URL(APIRequest.serverUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            // Any failure yields null, so nothing is cached and the default image stays.
            return null;
        }
    }
}
