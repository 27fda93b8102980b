/*
 * Hosts the new-password fragment and passes itself in, so the fragment can read the "phone" extra
 * from this activity's intent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ForgetPSWConfirmPassActivity extends BaseActivity{

	private ForgetPSWConfirmPassFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ForgetPSWConfirmPassFragment(this);
		switchContent(fragment);
	}
}
