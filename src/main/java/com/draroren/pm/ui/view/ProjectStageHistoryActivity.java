/*
 * Hosts a ProjectStageHistoryFragment, giving it this activity so it can read the launching
 * intent's extras.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProjectStageHistoryActivity extends BaseActivity {
	
	private ProjectStageHistoryFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new ProjectStageHistoryFragment(this);
		switchContent(fragment);
	}

}
