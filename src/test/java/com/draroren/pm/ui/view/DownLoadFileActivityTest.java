package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownLoadFileActivityTest extends WorkTest {

	@Test
	public void downloadsAnAttachmentThenOpensIt() throws Exception {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadFileActivity.class)
				.putExtra("file_name", "meeting-1.txt").putExtra("url", "http://api.example/files/meeting-1.txt");
		DownLoadFileActivity activity = Robolectric.buildActivity(DownLoadFileActivity.class, intent).setup().get();
		Intent open = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getData().getPath().endsWith("erdaopm/Download/meeting-1.txt"));
		assertEquals(new String(Files.readAllBytes(new File("stubs/data/meeting-1.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));
		assertTrue(activity.isFinishing());
	}
}
