/*
 * Hosts an AnnualSummaryListFragment, built with this activity, as its screen content through
 * switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 年度汇总
 */
public class AnnualSummaryListActivity extends BaseActivity {

	private AnnualSummaryListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new AnnualSummaryListFragment(this);
		switchContent(fragment);
	}

}
