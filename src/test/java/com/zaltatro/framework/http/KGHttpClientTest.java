/*
 * Runs a JDK HttpServer on a free loopback port and points kg.server at it. The server records
 * each request's method, URI, KYSDK-plat header, Content-Type and body, and echoes the raw query
 * back. The tests check that KGHttpClient keeps only the path and query of a request's URL, that
 * it appends GET params but drops them for POST, that failures become AppException, and that
 * download hands the listener chunks as offset and length.
 */
package com.zaltatro.framework.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.framework.base.AppException;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class KGHttpClientTest {

	private HttpServer server;
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back after start to build
		// kg.server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " h=" + ex.getRequestHeaders().getFirst("KYSDK-plat")
					+ " t=" + ex.getRequestHeaders().getFirst("Content-Type") + " b=" + body);
			// The path /fail is answered with 500 and every other path with 200; the body is
			// "answer:" plus the raw query, so a test can see which query arrived.
			boolean fail = ex.getRequestURI().getPath().equals("/fail");
			byte[] out = ("answer:" + ex.getRequestURI().getRawQuery()).getBytes("UTF-8");
			ex.sendResponseHeaders(fail ? 500 : 200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		System.setProperty("kg.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		System.clearProperty("kg.server");
		server.stop(0);
	}

	@Test
	public void getGoesToTheSetServerWithPathQueryParamsAndHeaders() throws Exception {
		Body body = new Body();
		// Type 1 is sent as GET to the local server, although the URL names another host. The
		// params are appended to the query with the space encoded as %20, the header from
		// getRequestHeaders arrives, and no Content-Type is sent.
		KGHttpClient.request(new Req(1, "http://api.platform.example/index.php?r=User/Login", "&a=1&b=x y", null), body);
		assertEquals("GET /index.php?r=User/Login&a=1&b=x%20y h=1 t=null b=", seen.get(0));
		assertEquals("answer:r=User/Login&a=1&b=x%20y", new String(body.bytes, "UTF-8"));
	}

	@Test
	public void postSendsTheEntity() throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("k", "v w"));
		// Type 2 is sent as POST. The URL's query is kept, the GET params are dropped, and the
		// form entity goes out urlencoded, with the space as +.
		KGHttpClient.request(new Req(2, "http://stat.example/log?r=Err", "&ignored=1", new UrlEncodedFormEntity(form)), new Body());
		assertEquals("POST /log?r=Err h=1 t=application/x-www-form-urlencoded b=k=v+w", seen.get(0));
	}

	@Test
	public void failuresRaiseAppException() throws Exception {
		Body body = new Body();
		try {
			KGHttpClient.request(new Req(1, "http://api.platform.example/fail?r=X", "", null), body);
			fail();
		} catch (AppException e) {
			// An HTTP 500 becomes an AppException whose type is the status code itself.
			assertEquals(500, e.getType());
		}
		// With kg.server cleared the URL's own host is used; the port comes from a socket just
		// closed, so the connection is refused and the type is NETWORK.
		System.clearProperty("kg.server");
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		try {
			KGHttpClient.request(new Req(1, "http://127.0.0.1:" + port + "/?r=X", "", null), body);
			fail();
		} catch (AppException e) {
			assertEquals(AppException.NETWORK, e.getType());
		}
		// Neither failure hands a body to setContext.
		assertEquals(null, body.bytes);
	}

	@Test
	public void downloadHandsChunksAsOffsetAndLength() throws Exception {
		final ByteArrayOutputStream got = new ByteArrayOutputStream();
		final int[] lastPercent = {-1};
		KGHttpClient.download(new Req(1, "http://img.example/a.png?x=1", "", null), new KGHttpClient.IDownloadListener() {
			@Override
			public void onProgressChanged(byte[] buffer, int offset, int count, int percent) {
				got.write(buffer, offset, count);
				lastPercent[0] = percent;
			}
		});
		assertArrayEquals("answer:x=1".getBytes("UTF-8"), got.toByteArray());
		// The last chunk reports 100 percent.
		assertEquals(100, lastPercent[0]);
	}

	/**
	 * Keeps the byte array last given to setContext, which stays null until a request succeeds.
	 */
	static class Body implements ResponsePackage {
		byte[] bytes;

		@Override
		public void setContext(byte[] b) {
			bytes = b;
		}

		@Override
		public void getResponseData(Object result) {
		}
	}

	/**
	 * Returns the values given to its constructor; every request carries the header KYSDK-plat: 1
	 * and no settings.
	 */
	static class Req implements RequestPackage {
		final int type;
		final String url, params;
		final HttpEntity entity;

		Req(int type, String url, String params, HttpEntity entity) {
			this.type = type;
			this.url = url;
			this.params = params;
			this.entity = entity;
		}

		@Override
		public int getRequestType() {
			return type;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public String getGetRequestParams() {
			return params;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return entity;
		}

		@Override
		public Hashtable<String, String> getRequestHeaders() {
			Hashtable<String, String> h = new Hashtable<String, String>();
			h.put("KYSDK-plat", "1");
			return h;
		}

		@Override
		public Hashtable<String, Object> getSettings() {
			return null;
		}
	}
}
