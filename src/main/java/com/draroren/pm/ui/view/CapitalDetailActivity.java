/*
 * Hosts a single CapitalDetailFragment, built with this activity and handed to switchContent as
 * soon as the activity is created.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class CapitalDetailActivity extends BaseActivity {
	private CapitalDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = new CapitalDetailFragment(this);
		switchContent(fragment);
	}
}
