// Stand-in for the SMS verification SDK (the SMS service is not rebuilt): getVerificationCode and getVoiceVerifyCode
// make a 4-digit code for the phone and deliver it to this device as an incoming SMS arrives (a row in the SMS inbox,
// then the SMS_RECEIVED broadcast that gui.SMSReceiver hears; no voice call is made, the voice code comes the same way).
// submitVerificationCode answers RESULT_COMPLETE when the code is the phone's last one (each serves once), else
// RESULT_ERROR with a Throwable whose message is the service's error {"status","detail"}. Handlers are answered on the
// main thread.
package cn.smssdk;

import android.app.ActivityThread;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.internal.telephony.gsm.SmsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final String SENDER = "106900000000";
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String verifyCode);
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		sendCode(phone);
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
	}

	public static void getVoiceVerifyCode(String phone, String country) {
		sendCode(phone);
		answer(EVENT_GET_VOICE_VERIFICATION_CODE, RESULT_COMPLETE, phone);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(codes.get(phone))) {
			codes.remove(phone);
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
		} else {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
		}
	}

	/** A new code for the phone, delivered as an SMS reaches the device: stored in the inbox, then broadcast. */
	private static void sendCode(String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(phone, code);
		String body = "验证码：" + code + "，请勿告诉他人。";
		long now = System.currentTimeMillis();
		Context context = ActivityThread.currentApplication();
		ContentValues message = new ContentValues();
		message.put("address", SENDER);
		message.put("body", body);
		message.put("date", now);
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), message);
		context.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		byte[] tpdu = SmsMessage.getDeliverPdu(null, SENDER, body, now).encodedMessage;
		byte[] pdu = new byte[tpdu.length + 1]; // led by the service centre's address, none here
		System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
		received.putExtra("pdus", new Object[] {pdu});
		received.putExtra("format", "3gpp");
		context.sendBroadcast(received);
	}

	private static void answer(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : new ArrayList<EventHandler>(handlers)) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
