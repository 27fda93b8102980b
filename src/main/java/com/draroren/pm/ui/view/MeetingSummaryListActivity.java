/*
 * Opens the meeting summary list by creating a MeetingSummaryListFragment bound to this activity
 * and making it the content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 会议纪要列表
 */
public class MeetingSummaryListActivity extends BaseActivity{
    
    private MeetingSummaryListFragment fragment;    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new MeetingSummaryListFragment(this);
		switchContent(fragment);
	}
}
