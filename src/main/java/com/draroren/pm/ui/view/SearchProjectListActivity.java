/*
 * Hosts a single SearchProjectListFragment, built with this activity and shown through the base
 * switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class SearchProjectListActivity extends BaseActivity{
	private SearchProjectListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new SearchProjectListFragment(this);
		switchContent(fragment);
	}
}
