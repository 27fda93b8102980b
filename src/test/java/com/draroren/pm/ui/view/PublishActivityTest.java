package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest extends WorkTest {

	@Test
	public void publishesAWorkStatusWithPictureAndApprover() throws Exception {
		signIn();
		grantPhotoPermissions();
		PublishActivity activity = Robolectric.buildActivity(PublishActivity.class).setup().get();
		waitForAnswers();
		activity.findViewById(R.id.work_status_layout_btn).performClick();
		assertEquals("请输入标题名称", toast());

		((EditText) activity.findViewById(R.id.work_status_layout_title_name)).setText("海河大桥主塔封顶");
		((EditText) activity.findViewById(R.id.work_status_layout_summary)).setText("主塔混凝土浇筑完成");
		activity.findViewById(R.id.work_status_layout_img_layout).performClick();
		pickPhoto(activity);
		clickRow((GridView) activity.findViewById(R.id.work_status_layout_approver_grid), "");
		pickApprover(activity, "3", "王强");
		activity.findViewById(R.id.work_status_layout_btn).performClick();
		waitFor(activity::isFinishing);

		JSONArray approvals = server.store.table("approvals");
		JSONObject published = approvals.getJSONObject(approvals.size() - 1);
		assertEquals("海河大桥主塔封顶", published.getString("title"));
		assertEquals("3", published.getString("approver_id"));
		assertEquals("1", published.getString("user_id"));
	}

	@Test
	public void theMainPictureStaysMainWhenThePhotoPickerIsLeftDuringItsUpload() throws Exception {
		signIn();
		grantPhotoPermissions();
		PublishActivity activity = Robolectric.buildActivity(PublishActivity.class).setup().get();
		waitForAnswers();
		activity.findViewById(R.id.work_status_layout_img_layout).performClick();
		answerPhotoPicker(activity);
		((GridView) activity.findViewById(R.id.work_status_layout_img_grid)).performItemClick(null, 0, 0); // add a photo
		shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_CANCELED, null);
		waitFor(() -> "图片上传成功".equals(toast()));

		((EditText) activity.findViewById(R.id.work_status_layout_title_name)).setText("海河大桥主塔封顶");
		((EditText) activity.findViewById(R.id.work_status_layout_summary)).setText("主塔混凝土浇筑完成");
		clickRow((GridView) activity.findViewById(R.id.work_status_layout_approver_grid), "");
		pickApprover(activity, "3", "王强");
		activity.findViewById(R.id.work_status_layout_btn).performClick();
		waitFor(activity::isFinishing);
		JSONArray approvals = server.store.table("approvals");
		assertEquals(0, approvals.getJSONObject(approvals.size() - 1).getJSONArray("desc_img_url").size());
	}
}
