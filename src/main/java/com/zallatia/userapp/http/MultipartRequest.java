/*
 * Reuses NormalPostRequest's JSON parsing and delivery but sends the entity instead of form
 * fields. Passing null params makes getParams empty, and both overrides take the body and its
 * boundary from the same entity.
 */
package com.zallatia.userapp.http;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A multipart POST of a MultipartEntity, answered with a JSON object.
 */
public class MultipartRequest extends NormalPostRequest {

	private MultipartEntity mMultiPartEntity;

	public MultipartRequest(String url, MultipartEntity multipartEntity,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, null, listener, errorListener);
		mMultiPartEntity = multipartEntity;
	}

	@Override
	public String getBodyContentType() {
		return mMultiPartEntity.getContentType();
	}

	@Override
	public byte[] getBody() {
		return mMultiPartEntity.getBody();
	}
}
