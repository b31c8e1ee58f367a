/*
 * Listens for incoming-SMS broadcasts and joins the bodies of all PDUs of one broadcast into a
 * single string for the listener. Nothing is delivered unless setOnReceivedMessageListener was
 * called before the message arrives, and an empty combined body is not delivered at all.
 */
package com.velvatec.niupai.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 短信广播接收者：收到短信后把短信内容交给MessageListener（由登录/注册界面截取验证码）
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private MessageListener mMessageListener;

	public interface MessageListener {
		public void onReceived(String message);
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		mMessageListener = messageListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null || mMessageListener == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = bundle.getString("format");
		StringBuilder body = new StringBuilder();
		// A long message arrives split across several PDUs, so the parts are appended in order.
		for (Object pdu : pdus) {
			SmsMessage sms;
			// The overload that takes a format exists from API 23; older devices use the
			// single-argument one.
			if (format != null && Build.VERSION.SDK_INT >= 23) {
				sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			} else {
				sms = SmsMessage.createFromPdu((byte[]) pdu);
			}
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		if (body.length() > 0) {
			mMessageListener.onReceived(body.toString());
		}
	}
}
