/*
 * Creates an ExceptionDetailFragment bound to this activity and shows it through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ExceptionDetailActivity extends BaseActivity {

	private ExceptionDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ExceptionDetailFragment(this);
		switchContent(fragment);
	}
}
