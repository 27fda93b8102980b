package com.draroren.pm;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as its host would (README: mvn -q test -Dtest=StartApp): the server stand-in, then the
 * manifest's launcher under Robolectric; the app moves on as a person would let it, and each screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

	@Test
	public void start() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = launch(launcher);
		show(splash);
		Activity login = launch(nextStarted(splash));
		show(login);
		((EditText) login.findViewById(R.id.login_ed_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_ed_pswd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		Activity main = launch(nextStarted(login));
		waitFor(() -> screenText(main.getWindow().getDecorView()).contains("督办审批"));
		show(main);
	}

	private static void show(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName());
		System.out.println(screenText(activity.getWindow().getDecorView()));
	}
}
