package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkStatusEditActivityTest extends WorkTest {

	@Test
	public void editsTitleAndPictureOfALaunchedWorkStatus() throws Exception {
		signIn();
		grantPhotoPermissions();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkStatusEditActivity.class).putExtra("id", "2");
		WorkStatusEditActivity activity = Robolectric.buildActivity(WorkStatusEditActivity.class, intent).setup().get();
		EditText title = activity.findViewById(R.id.work_status_edit_layout_title_name);
		waitFor(() -> "海河大桥桩基开工".equals(title.getText().toString()));
		assertTrue(screenText(activity.findViewById(R.id.work_status_edit_layout_approver_grid)).contains("王强"));

		title.setText(" ");
		activity.findViewById(R.id.work_status_edit_layout_btn).performClick();
		assertEquals("请输入标题名称", toast());

		title.setText("海河大桥桩基过半");
		activity.findViewById(R.id.work_status_edit_layout_img_layout).performClick();
		pickPhoto(activity);
		activity.findViewById(R.id.work_status_edit_layout_btn).performClick();
		waitFor(activity::isFinishing);

		JSONObject approval = server.store.row("approvals", "id", "2");
		assertEquals("海河大桥桩基过半", approval.getString("title"));
		assertEquals("3", approval.getString("approver_ids"));
		assertTrue(approval.getString("main_img_url").startsWith("http://api.example/files/"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "action.RefreshIData".equals(sent.getAction())));
	}
}
