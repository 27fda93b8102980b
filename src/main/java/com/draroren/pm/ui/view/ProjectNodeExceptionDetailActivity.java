/*
 * Hosts a ProjectNodeExceptionDetailFragment, built with this activity and switched in when the
 * activity is created.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProjectNodeExceptionDetailActivity extends BaseActivity {
	
	private ProjectNodeExceptionDetailFragment exceptionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exceptionFragment = new ProjectNodeExceptionDetailFragment(this);
		switchContent(exceptionFragment);
	}
	

}
