// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: what HttpUtils.send returns (nobody reads it).
package com.lidroid.xutils.http;

/**
 * Empty here; the xUtils HttpHandler can cancel its request.
 */
public class HttpHandler<T> {
}
