package com.draroren.pm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draroren.pm.stub.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the app's tests share: the server stand-in, a signed-in user, and waiting on the main looper. */
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
	}

	/** Saves user 1 of the seed as the app does after a sign-in. */
	protected static void signIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
				.putString("user_id", "1").putString("tel", "13800000001").putString("user_name", "张伟")
				.putString("department_name", "工程管理处").putString("token", "t").putString("task_power", "1")
				.putString("progress_report_power", "1").commit();
	}

	/** Saves user 1 of the seed as signed in, then another user's id if one is given. */
	protected static void signInAs(String userId) {
		signIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("user_id", userId).commit();
	}

	/** Opens the activity with the extras its caller puts (key, value, key, value...). */
	protected static <T extends Activity> T openAsSignedIn(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void waitForText(final Activity activity, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screenText(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** Runs the main looper until the condition holds (answers from the stand-in arrive on it). */
	protected static void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 250; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	protected static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a person sees on the screen, one line each. */
	protected static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (shown.length() == 0 && view instanceof EditText) {
				shown = "[" + ((EditText) view).getHint() + "]";
			}
			if (shown != null && shown.length() > 0 && !"[null]".equals(shown.toString())) {
				text.append(shown).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
