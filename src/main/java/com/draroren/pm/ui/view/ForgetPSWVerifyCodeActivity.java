/*
 * Hosts the verify-code fragment, giving it this activity so it can read the "tel" extra.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ForgetPSWVerifyCodeActivity extends BaseActivity{

	private ForgetPSWVerifyCodeFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ForgetPSWVerifyCodeFragment(this);
		switchContent(fragment);
	}
}
