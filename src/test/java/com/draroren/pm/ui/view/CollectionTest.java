package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class CollectionTest extends ProjectScreenTest {

	@Test
	public void listsTheFollowedProjectsAndOpensOne() {
		CollectionActivity activity = open(CollectionActivity.class);
		waitForText(activity, "海河大桥");
		clickRow(activity, R.id.collection_list_layout_list, 0);
		Intent detail = nextStarted(activity);
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("海河大桥", detail.getStringExtra("title"));
	}
}
