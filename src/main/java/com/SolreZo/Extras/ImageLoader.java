/*
 * Shows a picture from a URL in an ImageView. DisplayImage records which URL the view last asked
 * for, then either sets a cached bitmap at once or has one of three worker threads, shared by
 * every instance, download and decode it, cache it under its URL and post it to the main thread.
 * The posted step sets the bitmap only if the view still maps to that same URL, so a recycled row
 * never shows the picture of a row it used to be.
 */
package com.SolreZo.Extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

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
 * Loads images from their URL off the main thread, keeps them in memory and shows them in their
 * view on the main thread. A recycled view shows only the image last asked for it.
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader reads and fills one cache keyed by URL.
	 */
	private static final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let a view that is no longer referenced drop out; the value is the URL the view
	 * wants now.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (url == null || url.length() == 0)
			return;
		// Recorded before the cache check, so a reply for an older URL that arrives later fails
		// the check in the posted step.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				// A failed download caches nothing and leaves the view's picture as it was.
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			Log.e("ImageLoader", "cannot load " + url, e);
			return null;
		}
	}
}
