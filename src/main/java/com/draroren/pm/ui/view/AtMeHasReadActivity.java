/*
 * Hosts an AtMeHasReadFragment, built with this activity, as the screen content through
 * switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 已读
 */
public class AtMeHasReadActivity extends BaseActivity {

	private AtMeHasReadFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new AtMeHasReadFragment(this);
		switchContent(fragment);
	}

}
