package com.draroren.pm.ui.view;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.draroren.pm.AppTest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Steps the project, statistics and fund screens' tests share: open a screen signed in, wait for a text, tap a row. */
@RunWith(RobolectricTestRunner.class)
abstract class ProjectScreenTest extends AppTest {

	/** Opens the activity signed in as the user with the extras its caller puts (key, value, key, value...). */
	static <T extends Activity> T openAs(String userId, Class<T> type, String... extras) {
		signInAs(userId);
		return openAsSignedIn(type, extras);
	}

	static <T extends Activity> T open(Class<T> type, String... extras) {
		return openAs("1", type, extras);
	}

	/** Runs the main looper a short while, long enough for an answer the screen asked for to arrive. */
	static void settle() {
		final long end = System.currentTimeMillis() + 400;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** Taps row i of a list (after its header rows). */
	static void clickRow(Activity activity, int listId, int i) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		int position = i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/** Types into the search field and presses the keyboard's search key. */
	static void search(Activity activity, int editId, String text) {
		EditText edit = (EditText) activity.findViewById(editId);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}
}
