package com.draroren.pm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.photopicker.PhotoPickerActivity;
import com.draroren.pm.stub.StubServer;

import org.junit.Assert;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** What the app's tests share: the server stand-in, a signed-in user, and waiting on the main looper. */
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		// One JVM runs every test: each test starts with no request queue, as a new process does.
		RequestQueue queue = ReflectionHelpers.getStaticField(ApiRequest.class, "requestQueue");
		if (queue != null) {
			queue.stop();
		}
		ReflectionHelpers.setStaticField(ApiRequest.class, "requestQueue", null);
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

	/** Opens the activity signed in as user 1 of the seed. */
	protected static <T extends Activity> T open(Class<T> type, String... extras) {
		signIn();
		return openAsSignedIn(type, extras);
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

	/** Waits until every request the screens sent has been answered and its answer handed to them. */
	protected static void waitForAnswers() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				RequestQueue queue = ReflectionHelpers.getStaticField(ApiRequest.class, "requestQueue");
				if (queue == null) {
					return true;
				}
				Set<?> inFlight = ReflectionHelpers.getField(queue, "mCurrentRequests");
				synchronized (inFlight) {
					return inFlight.isEmpty();
				}
			}
		});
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

	protected static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Taps row i of a list (after its header rows). */
	protected static void clickRow(AdapterView<?> list, int i) {
		int position = i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	protected static void clickRow(Activity activity, int listId, int i) {
		clickRow((AdapterView<?>) activity.findViewById(listId), i);
	}

	/** Clicks the row of a list that shows the text, as a finger would. */
	protected static void clickRow(AbsListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The row of a list that shows the text, once the list shows it. */
	protected static View row(final AbsListView list, final String text) {
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
					if (screenText(list.getChildAt(i)).contains(text)) {
						found[0] = list.getChildAt(i);
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	protected static void grantPhotoPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Answers the photo picker the screen opened with one small picture, and returns it. */
	protected static File answerPhotoPicker(Activity activity) throws IOException {
		Intent picker = nextStarted(activity);
		Assert.assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<String>();
		File photo = picture(File.createTempFile("photo", ".png"));
		picked.add(photo.getPath());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
		return photo;
	}

	/** Writes a small picture into the file, as a camera or a photo editor would. */
	protected static File picture(File file) throws IOException {
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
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
