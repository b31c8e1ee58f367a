// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: the request methods (the app only posts).
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST here; xUtils also has GET, PUT, DELETE and others.
		 */
		POST
	}
}
