/*
 * Builds the GET connection that downloads read from.
 */
package com.mx.zendezo.c;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 打开下载用的 HTTP 连接
 */
public class HttpConnector {
	/**
	 * Milliseconds: 15 * 1000 allows 15 s to connect, and a read that stalls for 30 s fails with a
	 * timeout exception.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Returns the connection not yet connected, so the caller can still set request headers such
	 * as Range. The body is asked for uncompressed, so getContentLength is the real byte count the
	 * download writes.
	 */
	public static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		con.setRequestMethod("GET");
		con.setRequestProperty("Accept-Encoding", "identity");
		return con;
	}
}
