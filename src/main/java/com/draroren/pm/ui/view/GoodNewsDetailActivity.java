/*
 * Opens the good-news detail page by placing a GoodNewsDetailFragment, given this activity, as the
 * screen content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 喜报详情页
 */
public class GoodNewsDetailActivity extends BaseActivity {
	private GoodNewsDetailFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new GoodNewsDetailFragment(this);
		switchContent(fragment);
	}
}
