package com.draroren.pm.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库（content://sms/）的变化：读取收件箱中最新一条短信里的验证码，填入输入框
 */
public class SmsContentObserver extends ContentObserver {

	private static final Uri INBOX = Uri.parse("content://sms/inbox");
	/** 4到6位的连续数字 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Activity activity;
	private Handler handler;
	private EditText codeInput;

	public SmsContentObserver(Activity activity, Handler handler, EditText codeInput) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
		this.codeInput = codeInput;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		final String code = readNewestCode();
		if (code != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					codeInput.setText(code);
					codeInput.setSelection(code.length());
				}
			});
		}
	}

	private String readNewestCode() {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(INBOX, new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				if (body != null) {
					Matcher matcher = CODE.matcher(body);
					if (matcher.find()) {
						return matcher.group();
					}
				}
			}
		} catch (SecurityException e) {
			// 没有读短信的权限
			Logger.w("SmsContentObserver", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
