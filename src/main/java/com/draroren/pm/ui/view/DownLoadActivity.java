package com.draroren.pm.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown when an update is a must: it stays up while UpdateService downloads the new version and
 * hands it to the installer.
 */
public class DownLoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("正在下载新版本，请稍候…");
		setContentView(text);
	}

	/** Only a must-update starts it (its dialog offers no way back): Back does not hand the old version back. */
	@Override
	public void onBackPressed() {
	}
}
