/*
 * Creates a NewTakePhotoFragment bound to this activity and shows it as the screen's only content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class NewTakePhotoActivity extends BaseActivity {

	private NewTakePhotoFragment photoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoFragment = new NewTakePhotoFragment(this);
		switchContent(photoFragment);
	}
}
