package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class CompletedProjectListTest extends ProjectScreenTest {

	private static int at(Activity activity, String text) {
		return screenText(activity.getWindow().getDecorView()).indexOf(text);
	}

	@Test
	public void sortsAndFiltersTheFinishedProjectsAndOpensOne() {
		CompletedProjectListActivity activity = open(CompletedProjectListActivity.class);
		waitForText(activity, "北环路拓宽工程");
		assertTrue(at(activity, "滨河公园二期") < at(activity, "北环路拓宽工程"));
		activity.findViewById(R.id.order_list_door_layout_screening_by_status_layout).performClick();
		clickRow(activity, R.id.order_list_door_layout_screening_by_status_grid, 0);
		waitForText(activity, "正序排序");
		waitForAnswers();
		assertTrue(at(activity, "北环路拓宽工程") < at(activity, "滨河公园二期"));
		activity.findViewById(R.id.order_list_door_layout_screening_by_time_layout).performClick();
		clickRow(activity, R.id.order_list_door_layout_screening_by_type_grid, 2);
		waitForText(activity, "市政公用");
		waitForAnswers();
		assertEquals(-1, at(activity, "北环路拓宽工程"));
		clickRow(activity, R.id.order_list_door_layout_list_view, 0);
		Intent detail = nextStarted(activity);
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("id"));
	}
}
