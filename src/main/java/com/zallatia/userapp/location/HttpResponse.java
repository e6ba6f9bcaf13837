/*
 * Declares listener types that extend Volley's ErrorListener, so one object can take both a typed
 * success reply and an error.
 */
package com.zallatia.userapp.location;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class HttpResponse {
	public interface HttpListener<T> extends Response.ErrorListener {
    	public void onResponse(T response);
    }
	public interface HttpErrorListener extends Response.ErrorListener {
    	public void onErrorResponse(VolleyError error);
    }
}
