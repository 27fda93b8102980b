package com.draroren.pm.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends WorkTest {

	@Test
	public void downloadsTheNewVersionThenStartsTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, UpdateService.class).putExtra("app_name", app.getString(R.string.app_name))
				.putExtra("url", "http://api.example/files/pm.apk");
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		final Intent[] installer = new Intent[1];
		waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);

		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// a PendingIntent with flags 0: a device takes it below target 31
		assertTrue(app.getApplicationInfo().targetSdkVersion < 31);
		File apk = new File(installer[0].getData().getPath());
		assertEquals(app.getString(R.string.app_name) + ".apk", apk.getName());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/pm.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}
}
