/*
 * Converts a point between two map coordinate systems. The getGD methods remove a fixed offset and
 * then a small polar correction; the getBD methods apply the same correction in the opposite
 * direction and add the offset back. Each method computes both coordinates but returns only one,
 * so a caller needs two calls per point. Every method takes latitude first, then longitude.
 */
package com.velvatec.niupai.tools;

import android.app.Dialog;

public class BaiDuMapTools {
	/**
	 * Coordinates are multiplied by this value (π·3000/180) before the sine and cosine
	 * corrections, so those terms change quickly with position.
	 */
	private static double xPi = 3.14159265358979324 * 3000.0 / 180.0;
	private Dialog dialog;
	
	/**
	 * 由百度经纬度计算得到高德Y
	 * @param bdLo  百度经度
	 * @param bdLa  百度纬度
	 * @return
	 */
	public static double getGDLa(double bdLa,double bdLo) {
		double x= bdLo - 0.0065;
		double y= bdLa - 0.006;
		// Works in polar form: the offset point's distance from the origin moves by at most
		// 0.00002 and its angle by at most 0.000003 radians, and the result is converted back to x
		// and y.
		double z= Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta= Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		double gg_lng= z * Math.cos(theta);
		double gg_lat= z * Math.sin(theta);
		return gg_lat;
	}
	
	/**
	 * 由百度经纬度计算得到高德X
	 * @param bdLo  百度经度
	 * @param bdLa  百度纬度
	 * @return
	 */
	public static double getGDLo(double bdLa,double bdLo) {
		double x= bdLo - 0.0065;
		double y= bdLa - 0.006;
		double z= Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta= Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		double gg_lng= z * Math.cos(theta);
		double gg_lat= z * Math.sin(theta);
		return gg_lng;
	}
	
	
	/**
	 * 由国内经纬度计算得到百度X
	 * @param ggLo 高德经度
	 * @param ggLa 高德纬度
	 * @return
	 */
	public static double getBDLo(double ggLa,double ggLo) {
		double x= ggLo, y= ggLa;
		double z= Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
		double theta= Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
		double bd_lng= z * Math.cos(theta) + 0.0065;
		double bd_lat= z * Math.sin(theta) + 0.006;
		return bd_lng;
	}
	
	/**
	 * 由国内经纬度计算得到百度Y
	 * @param ggLo 高德经度
	 * @param ggLa 高德纬度
	 * @return
	 */
	public static double getBDLa(double ggLa,double ggLo) {
		double x= ggLo, y= ggLa;
		double z= Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
		double theta= Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
		double bd_lng= z * Math.cos(theta) + 0.0065;
		double bd_lat= z * Math.sin(theta) + 0.006;
		return bd_lat;
	}
}
