package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import com.draroren.pm.R;
import com.draroren.pm.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdatePassActivityTest extends WorkTest {

	@Test
	public void changesThePasswordForTheNextSignIn() {
		signIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("pass", "123456").commit();
		UpdatePassActivity activity = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		type(activity, R.id.update_pass_layout_oldpsw, "654321");
		type(activity, R.id.update_pass_layout_newpsw, "abc12345");
		type(activity, R.id.update_pass_layout_renewpsw, "abc12345");
		activity.findViewById(R.id.update_pass_layout_verification_btn).performClick();
		assertEquals("原密码错误", toast());

		type(activity, R.id.update_pass_layout_oldpsw, "123456");
		activity.findViewById(R.id.update_pass_layout_verification_btn).performClick();
		waitFor(activity::isFinishing);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_ed_account, "13800000001");
		type(login, R.id.login_ed_pswd, "abc12345");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void aNewPasswordIsSentAsChecked() {
		signIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("pass", "123456").commit();
		UpdatePassActivity activity = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		type(activity, R.id.update_pass_layout_oldpsw, "123456");
		type(activity, R.id.update_pass_layout_newpsw, "abc12345 ");
		type(activity, R.id.update_pass_layout_renewpsw, "abc12345 ");
		activity.findViewById(R.id.update_pass_layout_verification_btn).performClick();
		waitFor(activity::isFinishing);
		assertEquals(StringUtils.md5("abc12345"), server.store.row("users", "user_id", "1").getString("password"));
	}
}
