package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.draroren.pm.AppTest;
import com.draroren.pm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

	private LoginActivity login;

	@Before
	public void open() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void signInWith(String phone, String password) {
		((EditText) login.findViewById(R.id.login_ed_account)).setText(phone);
		((EditText) login.findViewById(R.id.login_ed_pswd)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
	}

	@Test
	public void rightPasswordSavesUserAndOpensMain() {
		signInWith("13800000001", "123456");
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0)
				.getString("user_id", null));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		signInWith("13800000001", "654321");
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordIsCaughtBeforeSending() {
		signInWith("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		signInWith("1380000", "123456");
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordOpensPhoneStep() {
		login.findViewById(R.id.login_tv_finder).performClick();
		assertEquals(ForgetPSWPhoneActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
