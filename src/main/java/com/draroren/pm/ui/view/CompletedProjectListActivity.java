/*
 * Shows the completed-projects screen: on creation it builds a CompletedProjectListFragment bound
 * to this activity and displays it through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * @Description 已完成的项目
 */
public class CompletedProjectListActivity extends BaseActivity {
	private CompletedProjectListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new CompletedProjectListFragment(this);
		switchContent(fragment);
	}
}
