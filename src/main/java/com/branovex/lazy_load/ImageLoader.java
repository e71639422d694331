/*
 * Shows remote images in ImageViews: DisplayImage records which URL each view should show and
 * answers from a bitmap cache shared by every instance when it can. Otherwise it shows the
 * placeholder while one of three shared worker threads downloads and decodes the image through
 * load. A successful result is cached and posted back to the main thread, where the view is
 * updated.
 */
package com.branovex.lazy_load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.branovex.client.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URL in the background, keeps them in a memory cache and sets them on
 * their ImageView. A URL that cannot be loaded shows the placeholder bitmap.
 */
public class ImageLoader {
    /**
     * Static, so every ImageLoader shares the bitmaps; failed loads are never stored, so a later
     * DisplayImage for that URL tries again.
     */
    static final Map<String, Bitmap> gv_cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Weak keys let a discarded view drop out; a reused view's entry is overwritten by its latest
     * URL.
     */
    final Map<ImageView, String> gv_views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    static final ExecutorService gv_executor = Executors.newFixedThreadPool(3);
    final Handler gv_handler = new Handler(Looper.getMainLooper());
    final Bitmap gv_placeholder;

    public ImageLoader(Context context) {
        gv_placeholder = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        gv_views.put(imageView, url);
        Bitmap lv_bitmap = gv_cache.get(url);
        if (lv_bitmap != null) {
            imageView.setImageBitmap(lv_bitmap);
            return;
        }
        imageView.setImageBitmap(gv_placeholder);
        gv_executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap lv_loaded = load(url);
                if (lv_loaded != null) gv_cache.put(url, lv_loaded);
                gv_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another URL meanwhile.
                        if (url.equals(gv_views.get(imageView))) {
                            imageView.setImageBitmap(lv_loaded != null ? lv_loaded : gv_placeholder);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null for any failure, including a timeout (10 s to connect, 30 s to read) or data
     * BitmapFactory cannot decode.
     */
    Bitmap load(String url) {
        try {
            HttpURLConnection lv_conn = (HttpURLConnection) new URL(url).openConnection();
            lv_conn.setConnectTimeout(10000);
            lv_conn.setReadTimeout(30000);
            InputStream lv_in = lv_conn.getInputStream();
            Bitmap lv_bitmap = BitmapFactory.decodeStream(lv_in);
            lv_in.close();
            return lv_bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
