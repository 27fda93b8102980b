/*
 * Creates a WorkStatusEditFragment for this activity and shows it through switchContent after the
 * base setup runs.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class WorkStatusEditActivity extends BaseActivity{

	private WorkStatusEditFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = new WorkStatusEditFragment(WorkStatusEditActivity.this);
		switchContent(fragment);
	}
}
