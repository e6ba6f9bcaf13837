/*
 * A Volley POST whose form body comes from getParams, with the reply decoded as a JSON object.
 * parseNetworkResponse runs on Volley's worker thread and turns the bytes into a JSONObject, and
 * deliverResponse passes it to the listener.
 */
package com.zallatia.userapp.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST of form fields, answered with a JSON object.
 */
public class NormalPostRequest extends Request<JSONObject> {

	private Map<String, String> mMap;
	private Response.Listener<JSONObject> mListener;

	public NormalPostRequest(String url, Map<String, String> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = params;
	}

	/**
	 * A field without a value is left out, as form encoding takes none.
	 */
	@Override
	protected Map<String, String> getParams() {
		// A fresh map is built on each call, so the caller's map is never changed; a null map
		// gives no fields.
		Map<String, String> params = new HashMap<String, String>();
		if (mMap != null) {
			for (Map.Entry<String, String> entry : mMap.entrySet()) {
				if (entry.getValue() != null) {
					params.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, falling back to UTF-8 when none is
			// named.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failures become a ParseError, which Volley hands to the error listener instead
			// of mListener.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
