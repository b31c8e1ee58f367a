// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: no app on the phone can show the route.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaiduMapAppNotSupportNaviException(String message, Throwable cause) {
		super(message, cause);
	}
}
