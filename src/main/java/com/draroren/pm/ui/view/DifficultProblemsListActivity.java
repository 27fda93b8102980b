/*
 * Hosts a DifficultProblemsListFragment, built with this activity, as its content through
 * switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class DifficultProblemsListActivity extends BaseActivity {
	private DifficultProblemsListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new DifficultProblemsListFragment(this);
		switchContent(fragment);
	}
}
