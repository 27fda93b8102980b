/*
 * Activity that hosts a WebInfoFragment, built with this activity, as its content through
 * switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class WebInfoActivity extends BaseActivity {
	private WebInfoFragment webInfoFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webInfoFragment = new WebInfoFragment(this);
		switchContent(webInfoFragment);
	}
}
