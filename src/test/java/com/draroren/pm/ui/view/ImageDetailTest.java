package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProjectDetail;
import com.draroren.pm.ui.widget.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageDetailTest extends NodeScreenTest {

	@Test
	public void showsTheImagesOneByOneWithTheirIndex() {
		signIn();
		ProjectDetail entity = new ProjectDetail();
		entity.setImageList(new ArrayList<String>(Arrays.asList("http://api.example/files/a.png", "http://api.example/files/b.png")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class);
		intent.putExtra("entity", entity);
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		assertEquals("1/2", text(activity, R.id.view_index));
		ViewFlow flow = (ViewFlow) activity.findViewById(R.id.viewflow);
		flow.setCurrentItem(flow.getCurrentItem() + 1);
		assertEquals("2/2", text(activity, R.id.view_index));
		activity.findViewById(R.id.image_left_btn).performClick();
		assertTrue(activity.isFinishing());
	}
}
