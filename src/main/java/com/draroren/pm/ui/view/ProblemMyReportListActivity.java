/*
 * Shows the current user's reported problems by creating ProblemMyReportListFragment with this
 * activity and passing it to switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProblemMyReportListActivity extends BaseActivity {
	private ProblemMyReportListFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ProblemMyReportListFragment(this);
		switchContent(fragment);
	}
}
