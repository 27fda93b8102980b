/*
 * Hosts a single CapitalStatisticsListFragment, built with this activity and handed to
 * switchContent as soon as the activity is created.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class CapitalStatisticsListActivity extends BaseActivity {
	private CapitalStatisticsListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = new CapitalStatisticsListFragment(this);
		switchContent(fragment);
	}
}
