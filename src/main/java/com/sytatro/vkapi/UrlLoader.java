/*
 * Turns a URL and an optional body into the response text, choosing GET, form POST or multipart
 * POST from the body alone. loadUrlData opens the connection and, for a body, lets isMultipart
 * pick writeMultipartBody or writeFormBody. Both of those end in writeBody. The answer is then
 * read as UTF-8, and the JSON variants only parse that text.
 */
package com.sytatro.vkapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads pages over HttpURLConnection. Without a body the request is a GET; a body of "a=b&c=d"
 * pairs goes out as a form POST, and as a multipart/form-data POST when a pair is "name=@path",
 * which sends that file under the field name. Answers other than 2xx throw an IOException.
 */
public class UrlLoader {

	/**
	 * In milliseconds: 15 s to connect and 30 s for each read.
	 */
	protected static final int CONNECT_TIMEOUT = 15000;
	protected static final int READ_TIMEOUT = 30000;

	protected static final String CHARSET = "UTF-8";
	/**
	 * Multipart lines end in CRLF.
	 */
	protected static final String LINE_END = "\r\n";

	public String loadUrlData(String url) throws IOException {
		return loadUrlData(url, null);
	}

	protected String loadUrlData(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);

			if (body != null) {
				if (isMultipart(body)) {
					writeMultipartBody(connection, body);
				} else {
					writeFormBody(connection, body);
				}
			}

			// The answer is read only after any body has been written, and the outer finally
			// disconnects in every case.
			InputStream in = connection.getInputStream();
			try {
				return IOUtils.toString(in, CHARSET);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	public JSONObject loadUrlJSONObjectData(String url) throws IOException, JSONException {
		return new JSONObject(loadUrlData(url));
	}

	public JSONObject loadUrlJSONObjectData(String url, String body) throws IOException, JSONException {
		return new JSONObject(loadUrlData(url, body));
	}

	protected boolean isMultipart(String body) {
		for (String pair : body.split("&")) {
			int pos = pair.indexOf('=');
			// pos > 0 requires a non-empty name, and the value must start with @. So
			// a=1&file0=@/x.jpg is multipart, while a=1&b=2 is not.
			if (pos > 0 && pair.startsWith("@", pos + 1)) {
				return true;
			}
		}
		return false;
	}

	protected void writeFormBody(HttpURLConnection connection, String body) throws IOException {
		writeBody(connection, "application/x-www-form-urlencoded; charset=" + CHARSET, body.getBytes(CHARSET));
	}

	/**
	 * Each "name=@path" pair becomes a file part, every other pair a plain field with its name and
	 * value URL-decoded.
	 */
	protected void writeMultipartBody(HttpURLConnection connection, String body) throws IOException {
		// The boundary is built from a fixed prefix and the current time.
		String boundary = "----UrlLoaderBoundary" + System.currentTimeMillis();
		// The whole body is built in memory first, because writeBody needs its exact length.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		for (String pair : body.split("&")) {
			int pos = pair.indexOf('=');
			// Pairs without a name, such as one that starts with =, are skipped.
			if (pos <= 0) continue;
			String name = URLDecoder.decode(pair.substring(0, pos), CHARSET);
			// For a file pair the value is @ and the path, and it is not URL-decoded.
			String value = pair.substring(pos + 1);

			out.write(("--" + boundary + LINE_END).getBytes(CHARSET));
			if (value.startsWith("@")) {
				File file = new File(value.substring(1));
				String contentType = URLConnection.guessContentTypeFromName(file.getName());
				// guessContentTypeFromName works from the extension, e.g. a.jpg gives image/jpeg,
				// and an unknown one falls back to octet-stream.
				if (contentType == null) contentType = "application/octet-stream";
				out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: " + contentType + LINE_END + LINE_END).getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					IOUtils.copy(in, out);
				} finally {
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END).getBytes(CHARSET));
				out.write(URLDecoder.decode(value, CHARSET).getBytes(CHARSET));
			}
			// Each part ends with CRLF before the next boundary line, and the last boundary gets
			// the closing --.
			out.write(LINE_END.getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));

		writeBody(connection, "multipart/form-data; boundary=" + boundary, out.toByteArray());
	}

	protected void writeBody(HttpURLConnection connection, String contentType, byte[] data) throws IOException {
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", contentType);
		// The length is the byte count of the encoded body. It is set before getOutputStream opens
		// the stream.
		connection.setFixedLengthStreamingMode(data.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
