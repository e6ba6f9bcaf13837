package com.zallatia.userapp.http.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps the pictures the ImageLoader fetched, up to 8 MB, the least recently used dropped first.
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private static final int MAX_SIZE = 8 * 1024 * 1024;

	private LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		mCache = new LruCache<String, Bitmap>(MAX_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
