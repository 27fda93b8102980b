/*
 * Shows the problem feedback screen by creating ProblemToFeedbackFragment with this activity and
 * passing it to switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProblemToFeedbackActivity extends BaseActivity {
	private ProblemToFeedbackFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ProblemToFeedbackFragment(this);
		switchContent(fragment);
	}
}
