/*
 * Opens the feedback screen by creating a MineFeedbackFragment bound to this activity and making
 * it the content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 意见反馈
 */
public class MineFeedbackActivity extends BaseActivity {

	private MineFeedbackFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment =  new MineFeedbackFragment(this);
		switchContent(fragment);
	}
}
