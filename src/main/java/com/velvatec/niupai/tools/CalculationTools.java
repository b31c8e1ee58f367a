/*
 * Double arithmetic helpers that go through BigDecimal and round each result to two decimals
 * half-up, plus a great-circle distance in kilometres that reuses that rounding through mul.
 */
package com.velvatec.niupai.tools;

import java.math.BigDecimal;

public class CalculationTools{
	  
	 //两点间距离计算  
	 private static final double EARTH_RADIUS = 6371;//平均半径（千米）  
	    /** 
	     * 两个double的精确运算 
	     * @param d1 
	     * @param d2 
	     * @return 
	     */  
	    public static double add(double d1,double d2){  
	        // Each operand becomes the exact binary value of its double. The sum goes back to
	        // double and is then rounded to two places; for example, add(1.234, 2.0) gives 3.23.
	        BigDecimal b1 = new BigDecimal(Double.valueOf(d1));  
	        BigDecimal b2 = new BigDecimal(Double.valueOf(d2));  
	        double f1 = new BigDecimal(b1.add(b2).doubleValue()).setScale( 2, BigDecimal.ROUND_HALF_UP).doubleValue();  
	        return f1;  
	    }  
	    /** 
	     * 减 
	     * @param d1 
	     * @param d2 
	     * @return 
	     */  
	    public static double sub(double d1,double d2){  
	        BigDecimal b1 = new BigDecimal(Double.valueOf(d1));  
	        BigDecimal b2 = new BigDecimal(Double.valueOf(d2));  
	        double f1 = new BigDecimal(b1.subtract(b2).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  
	        return f1;  
	    }  
	    /** 
	     * 乘 
	     * @param d1 
	     * @param d2 
	     * @return 
	     */  
	    public static double mul(double d1,double d2){  
	        BigDecimal b1 = new BigDecimal(Double.valueOf(d1));  
	        BigDecimal b2 = new BigDecimal(Double.valueOf(d2));  
	        double f1 = new BigDecimal(b1.multiply(b2).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  
	        return f1;  
	    }  
	    /** 
	     * 除 
	     * @return 
	     * @throws IllegalAccessException  
	     */  
	    public static double div(double d1,double d2,int len) throws IllegalAccessException{  
	        // A negative scale is rejected with this exception; a zero divisor makes BigDecimal
	        // throw ArithmeticException instead.
	        if(len<0){  
	            throw new IllegalAccessException("精确度不能小于0");  
	        }  
	        BigDecimal b1 = new BigDecimal(Double.valueOf(d1));  
	        BigDecimal b2 = new BigDecimal(Double.valueOf(d2));  
	        // Divides to len digits rounding half-down, then rounds to two places half-up. For
	        // example, div(1, 3, 4) gives 0.3333 and then 0.33, while div(2, 3, 1) gives 0.7, so a
	        // len below 2 limits the result to fewer decimals.
	        double f1 = b1.divide(b2, len,BigDecimal.ROUND_HALF_DOWN).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  
	        return f1;  
	    }  
	  
	    /** 
	     * 根据两点间经纬度坐标（double值），计算两点间距离，单位为千米 
	     * @param lat_a 
	     * @param lng_a 
	     * @param lat_b 
	     * @param lng_b 
	     * @return 
	     */  
	    public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {  
	        double radLat1 = (lat_a * Math.PI / 180.0);  
	        double radLat2 = (lat_b * Math.PI / 180.0);  
	        double a = radLat1 - radLat2;  
	        double b = (lng_a - lng_b) * Math.PI / 180.0;  
	        // Haversine formula on radians, where s is the central angle. For example, two points
	        // one degree of latitude apart on the same meridian give s ≈ 0.017453, and 0.017453 ×
	        // 6371 rounds to 111.19 km.
	        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +  
	         Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));  
	        s = mul(s,EARTH_RADIUS);  
	        return s;  
	    }  
}
