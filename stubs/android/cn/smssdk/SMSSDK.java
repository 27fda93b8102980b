// Stand-in for the SMS verification SDK (the SMS service is not rebuilt): it sends no SMS; each call answers the
// registered handlers with the event it stands for and RESULT_COMPLETE, on the main thread.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;
	public static final int RESULT_COMPLETE = -1;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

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
		answer(EVENT_GET_VERIFICATION_CODE, phone);
	}

	public static void getVoiceVerifyCode(String phone, String country) {
		answer(EVENT_GET_VOICE_VERIFICATION_CODE, phone);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		answer(EVENT_SUBMIT_VERIFICATION_CODE, phone);
	}

	private static void answer(final int event, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : new ArrayList<EventHandler>(handlers)) {
					handler.afterEvent(event, RESULT_COMPLETE, data);
				}
			}
		});
	}
}
