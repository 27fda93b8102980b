package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.draroren.pm.R;
import com.draroren.pm.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ForgetPSWPhoneActivityTest extends WorkTest {

	@Test
	public void resetsThePasswordAfterTheSmsCode() {
		ForgetPSWPhoneActivity activity = Robolectric.buildActivity(ForgetPSWPhoneActivity.class).setup().get();
		type(activity, R.id.forget_psw_phone, "1380000000");
		activity.findViewById(R.id.forget_psw_phone_btn).performClick();
		assertEquals("请输入正确的手机号", toast());

		type(activity, R.id.forget_psw_phone, "13800000002");
		activity.findViewById(R.id.forget_psw_phone_btn).performClick();
		Activity verify = launch(nextStarted(activity));
		EditText code = verify.findViewById(R.id.forget_psw_verification);
		waitFor(() -> code.length() == 4); // the SMS with the code fills it in
		String sent = code.getText().toString();
		type(verify, R.id.forget_psw_verification, "");
		verify.findViewById(R.id.forget_psw_verify_btn).performClick();
		assertEquals("请输入验证码", toast());
		type(verify, R.id.forget_psw_verification, "0000");
		verify.findViewById(R.id.forget_psw_verify_btn).performClick();
		waitFor(() -> !ShadowLog.getLogsForTag("ForgetPSWVerifyCodeFragment").isEmpty()); // the wrong-code branch
		assertNull(shadowOf(verify).getNextStartedActivity());
		type(verify, R.id.forget_psw_verification, sent);
		verify.findViewById(R.id.forget_psw_verify_btn).performClick();

		Activity confirm = launch(nextStarted(verify));
		type(confirm, R.id.forget_psw_next_pass, "newpass1");
		type(confirm, R.id.forget_psw_next_repass, "newpass2");
		confirm.findViewById(R.id.forget_psw_next_submit_btn).performClick();
		assertEquals("两次密码不一致", toast());
		type(confirm, R.id.forget_psw_next_repass, "newpass1");
		confirm.findViewById(R.id.forget_psw_next_submit_btn).performClick();
		waitFor(confirm::isFinishing);
		assertEquals(StringUtils.md5("newpass1"), server.store.row("users", "user_id", "2").getString("password"));
	}
}
