/*
 * Points http and https URLs at the servers.at setting and returns every other URL unchanged.
 */
package com.cyvelix.net;

/**
 * The address setting: when the system property {@code servers.at} (host:port) is set, every
 * http URL the app fetches is sent there instead, path and query kept. Unset, nothing changes.
 */
public class ServerAddress {

	/** Rewrites the scheme, host and port of an http(s) URL to the setting. */
	public static String rewrite(String url) {
		String at = System.getProperty("servers.at");
		if (at == null || at.length() == 0 || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0 || !url.regionMatches(true, 0, "http", 0, 4)) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		return "http://" + at + (path < 0 ? "" : url.substring(path));
	}
}
