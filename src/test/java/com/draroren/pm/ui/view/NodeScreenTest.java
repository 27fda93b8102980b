package com.draroren.pm.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.pm.AppTest;
import com.draroren.pm.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Steps the node, task and @me screens' tests share: wait for a sent comment, read a text, count rows, tap dialogs. */
@RunWith(RobolectricTestRunner.class)
abstract class NodeScreenTest extends AppTest {

	/** Waits until a sent comment is shown in the list (the edit box is emptied once it is sent). */
	static void waitForComment(final Activity activity, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) activity.findViewById(R.id.comment_layout_comment_edit)).length() == 0
						&& screenText(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows of a list without its header and footer rows. */
	static int rowCount(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter.getCount();
	}

	/** The fragment the activity shows. */
	static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static void clickDialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
	}
}
