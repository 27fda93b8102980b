package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Environment;
import android.widget.TextView;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScavengingCachingActivityTest extends WorkTest {

	@Test
	public void showsAndClearsCacheAndDownloads() throws Exception {
		signIn();
		Application app = RuntimeEnvironment.getApplication();
		File downloads = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "erdaopm/Download/")
				: new File(app.getFilesDir(), "erdaopm/Download/");
		downloads.mkdirs();
		File download = new File(downloads, "meeting-1.txt");
		Files.write(download.toPath(), new byte[2048]);
		Files.write(new File(app.getCacheDir(), "page.cache").toPath(), new byte[3072]);

		ScavengingCachingActivity activity = Robolectric.buildActivity(ScavengingCachingActivity.class).setup().get();
		TextView files = activity.findViewById(R.id.scavenging_caching_layout_scavenging_file);
		TextView cache = activity.findViewById(R.id.scavenging_caching_layout_scavenging_caching);
		assertEquals("2.00KB", files.getText().toString());
		assertEquals("3.00KB", cache.getText().toString());

		activity.findViewById(R.id.scavenging_caching_layout_scavenging_file_btn).performClick();
		assertFalse(download.exists());
		assertEquals("0.0B", files.getText().toString());
		activity.findViewById(R.id.scavenging_caching_layout_scavenging_caching_btn).performClick();
		assertEquals("0K", cache.getText().toString());
	}
}
