package com.draroren.pm.ui.view;

import com.draroren.pm.R;

import org.junit.Test;

public class SearchDetailTest extends ProjectScreenTest {

	@Test
	public void findsContactsByName() {
		SearchDetailActivity activity = open(SearchDetailActivity.class);
		search(activity, R.id.search_edit, "王");
		waitForText(activity, "王强");
		waitForText(activity, "征收办");
	}
}
