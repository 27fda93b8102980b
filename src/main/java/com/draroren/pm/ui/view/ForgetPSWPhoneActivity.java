/*
 * Hosts the phone-entry fragment, giving it this activity as context for toasts and navigation.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ForgetPSWPhoneActivity extends BaseActivity{

	private ForgetPSWPhoneFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ForgetPSWPhoneFragment(this);
		switchContent(fragment);
	}
}
