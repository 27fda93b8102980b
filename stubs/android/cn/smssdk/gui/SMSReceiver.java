// Stand-in for the SMS verification SDK's receiver: hands the code in a received message to the listener.
package cn.smssdk.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;

public class SMSReceiver extends BroadcastReceiver {
	private static final Pattern CODE = Pattern.compile("验证码：(\\d{4})");
	private final SMSSDK.VerifyCodeReadListener listener;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			Matcher code = CODE.matcher(message.getMessageBody());
			if (code.find()) {
				listener.onReadVerifyCode(code.group(1));
			}
		}
	}
}
