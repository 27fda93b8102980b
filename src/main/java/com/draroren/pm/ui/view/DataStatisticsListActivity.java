/*
 * Shows the data-statistics screen by building a DataStatisticsListFragment bound to this activity
 * and displaying it with switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class DataStatisticsListActivity extends BaseActivity {
	private DataStatisticsListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new DataStatisticsListFragment(this);
		switchContent(fragment);
	}
}
