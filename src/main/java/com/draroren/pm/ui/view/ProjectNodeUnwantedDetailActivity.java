/*
 * Hosts a ProjectNodeUnwantedDetailFragment, built with this activity and switched in on creation.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProjectNodeUnwantedDetailActivity extends BaseActivity {
	
	private ProjectNodeUnwantedDetailFragment unwantedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unwantedFragment = new ProjectNodeUnwantedDetailFragment(this);
		switchContent(unwantedFragment);
	}
	

}
