package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.draroren.pm.R;

import org.junit.Test;

public class HomeTest extends ProjectScreenTest {

	@Test
	public void showsTheNewsCountsAndOpensACategorysProjects() {
		HomeActivity activity = open(HomeActivity.class);
		waitForText(activity, "市政公用");
		assertEquals("2", ((TextView) activity.findViewById(R.id.home_layout_good_news_num)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.home_layout_exception_num)).getText().toString());
		clickRow(activity, R.id.home_layout_grid_list, 1);
		Intent list = nextStarted(activity);
		assertEquals(ProjectListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("type_id"));
		assertEquals("市政公用", list.getStringExtra("title"));
	}

	@Test
	public void withoutTheExceptionPowerItsTileShowsNone() {
		HomeActivity activity = openAs("2", HomeActivity.class);
		waitForText(activity, "市政公用");
		assertEquals("0", ((TextView) activity.findViewById(R.id.home_layout_exception_num)).getText().toString());
		activity.findViewById(R.id.home_layout_completed_project_layout).performClick();
		assertEquals(CompletedProjectListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}
}
