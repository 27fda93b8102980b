/*
 * Hosts a ProjectNodeGoodNewsDetailFragment, built with this activity and switched in on creation.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProjectNodeGoodNewsDetailActivity extends BaseActivity {
	
	private ProjectNodeGoodNewsDetailFragment goodNewsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodNewsFragment = new ProjectNodeGoodNewsDetailFragment(this);
		switchContent(goodNewsFragment);
	}
	

}
