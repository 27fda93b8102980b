package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewTakePhotoActivityTest extends WorkTest {

	@Test
	public void takesAPhotoAndReturnsIt() {
		NewTakePhotoActivity activity = Robolectric.buildActivity(NewTakePhotoActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		activity.findViewById(R.id.take_photo).performClick();
		waitFor(() -> activity.findViewById(R.id.take_photo).isEnabled());
		activity.findViewById(R.id.ok).performClick();

		assertEquals(2, shadowOf(activity).getResultCode());
		ArrayList<String> photos = shadowOf(activity).getResultIntent().getStringArrayListExtra("dataList");
		assertEquals(1, photos.size());
		assertTrue(new File(photos.get(0)).isFile());
	}
}
