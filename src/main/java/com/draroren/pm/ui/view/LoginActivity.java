/*
 * Hosts the password login fragment and needs two back presses within 2000 ms to exit. Presses at
 * 0 ms and 1500 ms exit the app; a second press at 2500 ms only shows the toast again.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;
import android.widget.Toast;

import com.draroren.pm.R;

public class LoginActivity extends BaseActivity {
	private LoginNewFragment loginFragment;
	long lastBackPressedTime = 0;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		loginFragment = new LoginNewFragment(this);
		switchContent(loginFragment);
	}

	@Override
	public void onBackPressed() {
		long nowBackPressedTime = System.currentTimeMillis();
		if ((nowBackPressedTime - lastBackPressedTime) >= 2000) {
			Toast.makeText(this,
					getString(R.string.double_click_to_exit),
					Toast.LENGTH_SHORT).show();
			lastBackPressedTime = nowBackPressedTime;
		} else {
			exitApp();
		}
	}

}
