package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest extends WorkTest {

	@Test
	public void addsAlbumPicturesUpToSix() {
		for (String name : new String[] {"new1.jpg", "new2.jpg"}) {
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		}
		ArrayList<String> chosen = new ArrayList<String>(Arrays.asList("/sdcard/1.jpg", "/sdcard/2.jpg",
				"/sdcard/3.jpg", "/sdcard/4.jpg", "/sdcard/5.jpg"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
				.putStringArrayListExtra("dataList", chosen);
		AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.myGrid);
		waitFor(() -> grid.getChildCount() == 2);
		grid.getChildAt(0).findViewById(R.id.image_select_item_toggle).performClick();
		assertEquals("已经添加了6张照片", ((TextView) activity.findViewById(R.id.picture_num)).getText().toString());
		grid.getChildAt(1).findViewById(R.id.image_select_item_toggle).performClick();
		assertEquals("只能选择6张图片", toast());

		activity.findViewById(R.id.send).performClick();
		assertEquals(2, shadowOf(activity).getResultCode());
		ArrayList<String> result = shadowOf(activity).getResultIntent().getStringArrayListExtra("dataList");
		assertEquals(grid.getAdapter().getItem(0), result.get(5));
	}
}
