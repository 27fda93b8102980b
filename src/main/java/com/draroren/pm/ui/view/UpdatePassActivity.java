/*
 * Creates an UpdatePassFragment bound to this activity and makes it the screen's content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class UpdatePassActivity extends BaseActivity {

	private UpdatePassFragment passFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		passFragment = new UpdatePassFragment(this);
		switchContent(passFragment);
	}

}
