/*
 * Hosts an AtMeFragment, built with this activity, as the screen content through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * @我
 */
public class AtMeActivity extends BaseActivity {

	private AtMeFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new AtMeFragment(this);
		switchContent(fragment);
	}

}
