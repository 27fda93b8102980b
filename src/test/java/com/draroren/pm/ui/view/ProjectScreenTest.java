package com.draroren.pm.ui.view;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.draroren.pm.AppTest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Steps the project, statistics and fund screens' tests share: open a screen signed in as a user, search. */
@RunWith(RobolectricTestRunner.class)
abstract class ProjectScreenTest extends AppTest {

	/** Opens the activity signed in as the user with the extras its caller puts (key, value, key, value...). */
	static <T extends Activity> T openAs(String userId, Class<T> type, String... extras) {
		signInAs(userId);
		return openAsSignedIn(type, extras);
	}

	/** Types into the search field and presses the keyboard's search key. */
	static void search(Activity activity, int editId, String text) {
		EditText edit = (EditText) activity.findViewById(editId);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}
}
