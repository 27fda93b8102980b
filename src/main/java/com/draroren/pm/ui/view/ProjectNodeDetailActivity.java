/*
 * Shows a ProjectNodeDetailFragment, built with this activity, as its content through
 * switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProjectNodeDetailActivity extends BaseActivity {
	private ProjectNodeDetailFragment detailFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailFragment = new ProjectNodeDetailFragment(this);
		switchContent(detailFragment);
	}

}
