/*
 * Wraps one server call. The constructor builds either a form POST or a multipart upload aimed at
 * HOME_PAGE plus the action plus ".do", and it adapts Volley's callbacks to listeners that also
 * receive the caller's request key. Each constructor sets only one of the two request fields, so
 * HttpLoader offers separate add and addUploadRequest methods.
 */
package com.zallatia.userapp.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zallatia.userapp.common.Variable;

import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {

	/**
	 * Passed back with every success and error callback, so one listener can tell concurrent
	 * requests apart.
	 */
	private int mRequestKey;
	private HttpListener mHttpListener;
	private HttpErrorListener mHttpErrorListener;
	private NormalPostRequest mRequest;
	private MultipartRequest mMultipartRequest ;
	
	public interface HttpListener{
		public void onResponse(int requestKey,JSONObject json);
	}
	public interface HttpErrorListener{
		public void onErrorResponse(int requestKey,VolleyError error);
	}
	public HttpRequest(String action,Map<String, String> params,int reqType, HttpListener httpListener,HttpErrorListener errorListener) {
		mRequestKey = reqType;
		mHttpListener = httpListener;
		mHttpErrorListener = errorListener;
		
		Response.Listener<JSONObject> volleyListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A null listener is allowed, and the reply is then dropped.
				if (mHttpListener != null) {
					mHttpListener.onResponse(mRequestKey, response);
				}
			}
		};
		Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mHttpErrorListener != null) {
					mHttpErrorListener.onErrorResponse(mRequestKey, error);
				}
			}
		};
		// For example, an action of getVerifyCode yields HOME_PAGE followed by getVerifyCode.do.
		mRequest = new NormalPostRequest(Variable.HOME_PAGE + action + ".do", params, volleyListener, volleyErrorListener);
	}
	
	public HttpRequest(String action,MultipartEntity multipartEntity,int reqType,HttpListener httpListener , HttpErrorListener errorListener) {
		
		mRequestKey = reqType;
		mHttpListener = httpListener;
		mHttpErrorListener = errorListener;
		
		Response.Listener<JSONObject> volleyListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (mHttpListener != null) {
					mHttpListener.onResponse(mRequestKey, response);
				}
			}
		};
		Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) { 
				if (mHttpErrorListener != null) {
					mHttpErrorListener.onErrorResponse(mRequestKey, error);
				}
			}
		};
		
		mMultipartRequest = new MultipartRequest(Variable.HOME_PAGE + action + ".do", multipartEntity, volleyListener, volleyErrorListener) ;
		// The upload timeout is 60000 ms with one retry. Volley grows the timeout by itself times
		// the 1.0 multiplier, so the retry waits up to 120000 ms.
		mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
	}
	
	public NormalPostRequest getReqeustEntity() {
		return mRequest;
	}
	
	public MultipartRequest getMultipartRequest() {
		return mMultipartRequest ;
	}
}
