/*
 * Hosts a ProjectStageProHistoryFragment, giving it this activity so it can read the project and
 * item ids.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProjectStageProHistoryActivity extends BaseActivity {
	private ProjectStageProHistoryFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ProjectStageProHistoryFragment(this);
		switchContent(fragment);
	}
}
