// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: the answer of a request.
package com.lidroid.xutils.http;

/**
 * Body only; the xUtils ResponseInfo also has status and headers.
 */
public class ResponseInfo<T> {

	/** The response body. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
