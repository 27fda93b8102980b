/*
 * Hosts a single CollectionFragment, built with this activity and handed to switchContent as soon
 * as the activity is created.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class CollectionActivity extends BaseActivity {
	private CollectionFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = new CollectionFragment(this);
		switchContent(fragment);
	}
}
