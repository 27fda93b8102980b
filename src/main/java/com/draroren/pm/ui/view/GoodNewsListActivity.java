/*
 * Opens the good-news list page by placing a GoodNewsListFragment, given this activity, as the
 * screen content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 喜报列表页面
 * 
 */
public class GoodNewsListActivity extends BaseActivity {
	private GoodNewsListFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new GoodNewsListFragment(this);
		switchContent(fragment);
	}
}
