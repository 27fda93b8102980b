package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.draroren.pm.R;
import com.draroren.pm.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest extends WorkTest {

	@Test
	public void picksUpToTheAllowedNumberOfDevicePictures() {
		for (String name : new String[] {"a.jpg", "b.jpg", "c.png"}) {
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
			image.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith("png") ? "image/png" : "image/jpeg");
			image.put(MediaStore.Images.Media.DATE_MODIFIED, 100 - name.charAt(0));
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class)
				.putExtra("is_show_camera", true).putExtra("select_mode", 1).putExtra("max_num", 2);
		PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.photo_picker_layout_grid);
		waitFor(() -> grid.getChildCount() == 4);
		for (int cell = 1; cell <= 3; cell++) {
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
		}
		assertEquals("最多只能选择2张图片", toast());

		activity.findViewById(R.id.photo_picker_layout_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ArrayList<String> picked = shadowOf(activity).getResultIntent().getStringArrayListExtra("picker_result");
		assertEquals(2, picked.size());
		assertTrue(picked.get(0).contains("/DCIM/a") && picked.get(1).contains("/DCIM/b"));
	}

	/** A picker that shows the camera cell, on a device with a camera app. */
	private Intent pickerWithACamera() {
		grantPhotoPermissions();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Take";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		return new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class)
				.putExtra("is_show_camera", true).putExtra("select_mode", 1).putExtra("max_num", 2);
	}

	@Test
	public void theCameraCellAddsTheTakenPictureToThePickedOnes() throws Exception {
		PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, pickerWithACamera()).setup().get();
		GridView grid = activity.findViewById(R.id.photo_picker_layout_grid);
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		Intent take = nextStarted(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		File shot = new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture(shot);
		shadowOf(activity).receiveResult(take, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("[" + shot.getAbsolutePath() + "]", shadowOf(activity).getResultIntent().getStringArrayListExtra("picker_result").toString());
	}

	@Test
	public void aPictureTakenWhileThePickerIsRecreatedIsStillReturned() throws Exception {
		ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickerWithACamera()).setup();
		GridView grid = picker.get().findViewById(R.id.photo_picker_layout_grid);
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		File shot = new File(((Uri) nextStarted(picker.get()).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture(shot);

		PhotoPickerActivity again = picker.recreate().get(); // the camera app was in front meanwhile
		shadowOf(again).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("[" + shot.getAbsolutePath() + "]", shadowOf(again).getResultIntent().getStringArrayListExtra("picker_result").toString());
	}
}
