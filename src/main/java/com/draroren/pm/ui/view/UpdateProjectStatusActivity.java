/*
 * Creates an UpdateProjectStatusFragment, passing it this activity, and makes it the screen's
 * content when the activity is created.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class UpdateProjectStatusActivity extends BaseActivity {

	private UpdateProjectStatusFragment projectStatusFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		projectStatusFragment = new UpdateProjectStatusFragment(this);
		switchContent(projectStatusFragment);
	}

}
