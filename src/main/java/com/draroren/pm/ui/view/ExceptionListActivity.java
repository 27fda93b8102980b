/*
 * Creates an ExceptionListFragment bound to this activity and shows it through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ExceptionListActivity extends BaseActivity {
	
	private ExceptionListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ExceptionListFragment(this);
		switchContent(fragment);
	}
}
