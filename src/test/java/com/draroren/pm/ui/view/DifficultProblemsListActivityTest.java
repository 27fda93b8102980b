package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DifficultProblemsListActivityTest extends WorkTest {

	@Test
	public void showsTheProblemsIHandleThenThoseIReported() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DifficultProblemsListActivity.class)
				.putExtra("type", "2");
		DifficultProblemsListActivity activity = Robolectric.buildActivity(DifficultProblemsListActivity.class, intent)
				.setup().get();
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> screenText(screen).contains("公园南门绿化带积水"));
		assertTrue(screenText(screen).contains("我处理的问题"));

		activity.findViewById(R.id.right_btn).performClick();
		Intent reported = nextStarted(activity);
		assertEquals("1", reported.getStringExtra("type"));
		DifficultProblemsListActivity mine = launch(reported);
		waitFor(() -> screenText(mine.getWindow().getDecorView()).contains("燃气管线产权单位未配合迁移"));
	}
}
