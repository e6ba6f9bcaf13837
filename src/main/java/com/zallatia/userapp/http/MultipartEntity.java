/*
 * Accumulates a multipart/form-data body in memory: each add call appends one delimited part,
 * getContentType reports the boundary, and getBody returns a copy with the closing delimiter.
 * Parts can still be added after getBody.
 */
package com.zallatia.userapp.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A multipart/form-data body built from text and binary parts.
 */
public class MultipartEntity {

	private static final String CRLF = "\r\n";

	/**
	 * A random UUID per entity, so the boundary is unlikely to occur inside part data.
	 */
	private final String mBoundary = UUID.randomUUID().toString();

	private final ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();

	public void addStringPart(String name, String value) {
		writeHeader("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
				+ "Content-Type: text/plain; charset=UTF-8");
		// A null value becomes an empty part rather than the text "null".
		write(value == null ? new byte[0] : getBytes(value));
		write(getBytes(CRLF));
	}

	public void addBinaryPart(String name, byte[] data) {
		writeHeader("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name
				+ ".jpg\"" + CRLF + "Content-Type: application/octet-stream");
		write(data);
		write(getBytes(CRLF));
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	/**
	 * The parts so far, closed by the last boundary.
	 */
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			mOutputStream.writeTo(body);
			body.write(getBytes("--" + mBoundary + "--" + CRLF));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return body.toByteArray();
	}

	private void writeHeader(String header) {
		// For addStringPart("a", "b") the bytes are --B, CRLF, the two header lines, a blank line,
		// b and a final CRLF, where B is the boundary.
		write(getBytes("--" + mBoundary + CRLF + header + CRLF + CRLF));
	}

	private void write(byte[] data) {
		mOutputStream.write(data, 0, data.length);
	}

	private static byte[] getBytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
