package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.draroren.pm.AppConfig;
import com.draroren.pm.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {

	private String next() {
		return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName();
	}

	@Test
	public void withoutSavedUserOpensLogin() {
		assertEquals(LoginActivity.class.getName(), next());
	}

	@Test
	public void savedUserIsSignedInAgainAndOpensMain() {
		signIn();
		assertEquals(MainActivity.class.getName(), next());
		assertEquals(server.store.row("users", "user_id", "1").getString("token"), AppConfig.token);
		assertNotEquals("t", AppConfig.token);
	}

	@Test
	public void refusedSignInOpensLogin() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
				.putString("user_id", "9").putString("tel", "13900000009").commit();
		assertEquals(LoginActivity.class.getName(), next());
	}

	@Test
	public void signInAnswerItCannotReadOpensLogin() {
		signIn();
		server.store.row("users", "user_id", "1").remove("image");
		assertEquals(LoginActivity.class.getName(), next());
	}
}
