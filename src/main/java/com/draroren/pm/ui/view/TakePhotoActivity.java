/*
 * Hosts a NewTakePhotoFragment, built with this activity and shown through switchContent in
 * onCreate.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 拍照Activity
 * 
 */
public class TakePhotoActivity extends BaseActivity {
	private NewTakePhotoFragment takePhotoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		takePhotoFragment = new NewTakePhotoFragment(this);
		switchContent(takePhotoFragment);
	}
}
