package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class ProjectListTest extends ProjectScreenTest {

	@Test
	public void listsTheFirstSubcategorysProjectsAndOpensOne() {
		ProjectListActivity activity = open(ProjectListActivity.class, "type_id", "1", "title", "交通设施");
		waitForText(activity, "桥梁");
		waitForText(activity, "北环路拓宽工程");
		clickRow(activity, R.id.good_news_list_item_layout_list, 0);
		Intent detail = nextStarted(activity);
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		assertEquals("东环路改造工程", detail.getStringExtra("title"));
	}

	@Test
	public void theEntrustedEntryListsOnlyTheUsersProjects() {
		ProjectListActivity activity = openAs("2", ProjectListActivity.class, "type_id", "1", "fromActivity", "baoProject");
		waitForText(activity, "北环路拓宽工程");
		assertFalse(screenText(activity.getWindow().getDecorView()).contains("东环路改造工程"));
	}
}
