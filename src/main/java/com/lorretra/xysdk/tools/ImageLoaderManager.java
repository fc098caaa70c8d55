/*
 * Loads network images into ImageViews through one shared instance. Downloads and decoding run on
 * a three-thread pool, and results are posted to the main thread. A map from each view to its
 * latest requested URL decides whether a finished image is still wanted. A result is applied only
 * if that view's latest URL equals the one it was loaded for.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：在后台线程下载并解码，回到主线程设置到ImageView。
 * 列表里的ImageView会被复用，只有最后一次请求的图片会被设置。
 */
public class ImageLoaderManager {

    private static ImageLoaderManager instance;

    /**
     * At most three images load at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let the collector drop entries for views that are otherwise unreachable. Access is
     * guarded by synchronizing on this map.
     */
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    private ImageLoaderManager() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public void displayImage(final ImageView imageView, final String url) {
        if (imageView == null) {
            return;
        }
        synchronized (pending) {
            // Recorded before the empty check, so a null or empty URL still overrides an earlier
            // request for this view, though no image is set or cleared.
            pending.put(imageView, url);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                // On a failed load nothing is posted, and the view keeps its current image.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            // A view that requested A and then B drops A's bitmap when it arrives,
                            // because the pending URL is B. url is non-null here because of the
                            // empty check.
                            if (!url.equals(pending.get(imageView))) {
                                return;
                            }
                            // The entry is removed once applied, so finished requests do not stay
                            // in the map.
                            pending.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 yields null, which displayImage treats as a failed load.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            // decodeStream returns null when the data is not a decodable image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (connection != null) connection.disconnect();
        }
    }
}
