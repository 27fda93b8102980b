/*
 * Shows an UrbanConstructionListFragment, built with this activity, through switchContent as soon
 * as the activity is created.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 城区建设
 */
public class UrbanConstructionListActivity extends BaseActivity{

	private UrbanConstructionListFragment listFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listFragment = new UrbanConstructionListFragment(this);
		switchContent(listFragment);
	}
	
}
