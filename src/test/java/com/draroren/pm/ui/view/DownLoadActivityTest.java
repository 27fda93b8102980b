package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest extends WorkTest {

	@Test
	public void staysUpWhileAMustUpdateDownloads() {
		signIn();
		JSONObject version = server.store.table("versions").getJSONObject(0);
		version.put("version", "9.0");
		version.put("must_update", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirmDialog(); // Main's own dialog
		assertEquals(DownLoadActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		ShadowAlertDialog.reset();
		main.findViewById(R.id.mine).performClick();
		waitFor(() -> main.findViewById(R.id.mine_layout_update_version) != null);
		main.findViewById(R.id.mine_layout_update_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirmDialog();

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://api.example/files/pm.apk", service.getStringExtra("url"));
		Intent next = nextStarted(main);
		assertEquals(DownLoadActivity.class.getName(), next.getComponent().getClassName());
		Activity waiting = launch(next);
		assertTrue(screenText(waiting.getWindow().getDecorView()).contains("正在下载新版本"));
		waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(waiting.isFinishing());
	}
}
