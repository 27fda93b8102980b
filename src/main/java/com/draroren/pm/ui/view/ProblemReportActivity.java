/*
 * Opens the problem report form by creating ProblemReportFragment for this activity and showing it
 * through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProblemReportActivity extends BaseActivity {
	private ProblemReportFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ProblemReportFragment(this);
		switchContent(fragment);
	}
}
