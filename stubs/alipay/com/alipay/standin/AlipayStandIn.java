// Stands in for the Alipay payment SDK (a billing service that cannot be reached here): it answers unpaid, unless a test has called setPaid(true).
package com.alipay.standin;

public class AlipayStandIn {
	private static boolean paid = false;
	private static int count = 0;

	/**
	 * 只供测试调用。
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * 为订单付款 totalPrice 元；已支付时返回交易号，未支付时返回 null。
	 */
	public static synchronized String pay(String orderId, String totalPrice) {
		if (!paid) {
			return null;
		}
		count = count + 1;
		return "T" + System.currentTimeMillis() + count;
	}
}
