/*
 * Stand-in for xUtils 2 (not served by any registry), written from this project's calls.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
