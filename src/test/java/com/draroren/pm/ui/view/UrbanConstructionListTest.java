package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class UrbanConstructionListTest extends ProjectScreenTest {

	@Test
	public void aCategoryOpensItsEntrustedProjects() {
		UrbanConstructionListActivity activity = open(UrbanConstructionListActivity.class, "fromActivity", "baoProject");
		waitForText(activity, "包保项目");
		waitForText(activity, "交通设施");
		clickRow(activity, R.id.urban_construction_layout_grid_list, 0);
		Intent list = nextStarted(activity);
		assertEquals(ProjectListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("type_id"));
		assertEquals("交通设施", list.getStringExtra("title"));
		assertEquals("baoProject", list.getStringExtra("fromActivity"));
	}
}
