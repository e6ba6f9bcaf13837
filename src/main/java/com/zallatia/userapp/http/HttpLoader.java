/*
 * Holds one process-wide Volley request queue and an image loader backed by a BitmapCache, both
 * created together on first use. Callers pass in raw Volley requests, the plain or multipart
 * request wrapped by HttpRequest, or an image URL with a listener. Null or empty input is ignored.
 */
package com.zallatia.userapp.http;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.http.cache.BitmapCache;

public class HttpLoader {
	
	private static volatile HttpLoader loader = null;
	
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	
	/**
	 * Volley.newRequestQueue starts the queue at once, so any request added later begins
	 * dispatching without further setup.
	 */
	private HttpLoader() {
		mQueue = Volley.newRequestQueue(MyApplication.getInstance());
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}
	
	public static synchronized HttpLoader getInstance() {
		if (loader == null) {
			synchronized (HttpLoader.class) {
				if (loader == null) {
					loader = new HttpLoader();
				}
			}
		}
		return loader;
	}
	
	public <T> Request<T> add(Request<T> request) {
		if (request != null) {
			return mQueue.add(request);
		}
		return null;
	}
	
	/**
	 * Sends only the plain POST. An HttpRequest built for upload has no such entity and is skipped
	 * here.
	 */
	public void add(HttpRequest request) {
		if(request != null && request.getReqeustEntity() != null) {
			mQueue.add(request.getReqeustEntity());
		}
	}
	
	public void addUploadRequest(HttpRequest request) {
		if(request != null && request.getMultipartRequest() != null) {
			mQueue.add(request.getMultipartRequest());
		}
	}
	
	public ImageLoader.ImageContainer getImage(String requestUrl, ImageLoader.ImageListener imageListener) {
		if (!TextUtils.isEmpty(requestUrl) && imageListener != null) {
			return mImageLoader.get(requestUrl,imageListener);
		}
		return null;
	}
}
