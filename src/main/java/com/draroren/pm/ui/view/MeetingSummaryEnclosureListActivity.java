/*
 * Opens the attachment list by creating a MeetingSummaryEnclosureListFragment bound to this
 * activity and making it the content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 附件列表
 */
public class MeetingSummaryEnclosureListActivity extends BaseActivity{
	private MeetingSummaryEnclosureListFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MeetingSummaryEnclosureListFragment(this);
		switchContent(fragment);
	}
}
