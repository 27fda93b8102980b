/*
 * Hosts an AlbumFragment, built with this activity, as the screen content through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 多图选择
 */
public class AlbumActivity extends BaseActivity {

	private AlbumFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new AlbumFragment(this);
		switchContent(fragment);
	}

}
