/*
 * Sends requests over HttpURLConnection. open() builds the URL, sets timeouts and headers, writes
 * any POST body and rejects statuses outside 2xx. request() then buffers the whole body for a
 * ResponsePackage, while download() streams it to a listener in 4 KB chunks. The methods share no
 * state.
 */
package com.zaltatro.framework.http;

import com.zaltatro.framework.base.AppException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sends the SDK's requests. When the system property kg.server is set (e.g.
 * http://127.0.0.1:8080), every request goes to that address with the URL's path and query.
 */
public class KGHttpClient {

	public interface IDownloadListener {
		/** buffer[offset, offset + count) holds the next chunk; percent is of the content length. */
		void onProgressChanged(byte[] buffer, int offset, int count, int percent);
	}

	private static final int CONNECT_TIMEOUT = 15000;

	private static final int READ_TIMEOUT = 30000;

	public static String getUserAgent() {
		return System.getProperty("http.agent");
	}

	/** Sends the request and hands the response body to resp.setContext. */
	public static void request(RequestPackage req, ResponsePackage resp) throws AppException {
		HttpURLConnection conn = null;
		try {
			conn = open(req);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			resp.setContext(body.toByteArray());
		} catch (IOException e) {
			// An AppException thrown by open() is not an IOException, so a status error passes out
			// unwrapped and keeps the HTTP status as its code.
			throw new AppException(AppException.NETWORK, e.toString(), e);
		} finally {
			// When open() throws, conn is still null, and open() has already disconnected on a bad
			// status, so nothing is closed twice.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Streams the response body to the listener chunk by chunk. */
	public static void download(RequestPackage req, IDownloadListener listener) throws Exception {
		HttpURLConnection conn = open(req);
		try {
			// The length is -1 when the server sends none, and then every chunk reports percent 0.
			long length = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				done += n;
				// With length 10000, the 4096-byte chunks report 40, 81 and 100. The buffer is
				// reused on the next read, so the listener must copy the bytes before it returns.
				listener.onProgressChanged(buffer, 0, n, length > 0 ? (int) (done * 100 / length) : 0);
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}

	/** Connects and checks the status; an error status throws AppException with that status. */
	private static HttpURLConnection open(RequestPackage req) throws IOException, AppException {
		// Only type 2 is POST; any other value, 1 included, stays a GET with the params string
		// appended to the URL.
		boolean post = req.getRequestType() == 2;
		String url = req.getUrl();
		if (!post && req.getGetRequestParams() != null) {
			url += req.getGetRequestParams();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(redirect(escape(url))).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		Hashtable<String, String> headers = req.getRequestHeaders();
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		if (post) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			HttpEntity entity = req.getPostRequestEntity();
			if (entity != null) {
				// Content-Type has to be set before getOutputStream, because that call connects
				// and later header changes would throw.
				Header type = entity.getContentType();
				if (type != null) {
					conn.setRequestProperty("Content-Type", type.getValue());
				}
			}
			// The stream is opened and closed even without an entity, so a bodiless POST is still
			// sent with empty content.
			OutputStream out = conn.getOutputStream();
			if (entity != null) {
				entity.writeTo(out);
			}
			out.close();
		}
		int status = conn.getResponseCode();
		if (status < 200 || status >= 300) {
			conn.disconnect();
			throw new AppException(status, "HTTP " + status + " " + url, null);
		}
		return conn;
	}

	/** Applies the kg.server setting: its base address, then the URL's path and query. */
	public static String redirect(String url) throws IOException {
		String server = System.getProperty("kg.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		String file = new URL(url).getFile();
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + (file.startsWith("/") ? file : "/" + file);
	}

	/** Percent-encodes (UTF-8) the characters a URL cannot carry raw, as Android's client does. */
	private static String escape(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Steps by code point, so a surrogate pair is encoded as one character. "%" and "#" pass
		// through unchanged, so input that is already encoded is not encoded twice.
		for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
			int c = url.codePointAt(i);
			if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
					// b & 0xff turns a signed byte into 0 to 255 for two hex digits; for example é
					// (U+00E9) becomes "%C3%A9".
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}
}
