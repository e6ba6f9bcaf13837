package com.zallatia.userapp.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zallatia.userapp.common.Variable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What an HttpRequest sends, as a small local endpoint receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest implements HttpRequest.HttpListener, HttpRequest.HttpErrorListener {

	private String mHomePage;
	private HttpServer mServer;
	private String mPath;
	private String mContentType;
	private byte[] mBody;
	private int mKey;
	private JSONObject mResponse;

	@Before
	public void startEndpoint() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				mPath = exchange.getRequestURI().getPath();
				mContentType = exchange.getRequestHeaders().getFirst("Content-Type");
				mBody = readAll(exchange.getRequestBody());
				byte[] reply = "{\"flag\":0,\"msg\":\"好\"}".getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		mServer.start();
		mHomePage = Variable.HOME_PAGE;
		Variable.HOME_PAGE = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/app/";
	}

	@After
	public void stopEndpoint() {
		mServer.stop(0);
		Variable.HOME_PAGE = mHomePage;
	}

	@Test
	public void formPostSendsEveryFieldWithAValue() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginId", "13800000000");
		params.put("type", "Android");
		params.put("registrationId", null);
		HttpLoader.getInstance().add(new HttpRequest("login", params, 1000, this, this));
		awaitResponse();

		assertEquals("/app/login.do", mPath);
		assertTrue(mContentType.startsWith("application/x-www-form-urlencoded"));
		String body = new String(mBody, "UTF-8");
		assertTrue(body, body.contains("loginId=13800000000"));
		assertTrue(body, body.contains("type=Android"));
		assertTrue(body, !body.contains("registrationId"));
		assertEquals(1000, mKey);
		assertEquals("好", mResponse.getString("msg"));
	}

	@Test
	public void multipartPostSendsTextAndBinaryParts() throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addBinaryPart("ebicyclePic", new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
		entity.addStringPart("loginId", "13800000000");
		HttpLoader.getInstance().addUploadRequest(new HttpRequest("uploadEbicyclePic", entity, 2011, this, this));
		awaitResponse();

		assertEquals("/app/uploadEbicyclePic.do", mPath);
		String boundary = mContentType.substring(mContentType.indexOf("boundary=") + 9);
		String body = new String(mBody, "ISO-8859-1");
		assertTrue(body, body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"ebicyclePic\"; filename="));
		assertTrue(body, body.contains("\r\n\r\n\u00FF\u00D8\u0001\u0002\r\n--" + boundary));
		assertTrue(body, body.contains("name=\"loginId\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n13800000000\r\n"));
		assertTrue(body, body.endsWith("--" + boundary + "--\r\n"));
		assertEquals(2011, mKey);
	}

	@Override
	public void onResponse(int requestKey, JSONObject json) {
		mKey = requestKey;
		mResponse = json;
	}

	@Override
	public void onErrorResponse(int requestKey, VolleyError error) {
		throw new AssertionError(error);
	}

	private void awaitResponse() throws InterruptedException {
		for (int i = 0; i < 200 && mResponse == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no response", mResponse != null);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
