package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateProjectStatusActivityTest extends WorkTest {

	@Test
	public void reportsTheProgressOfAStageWithAPicture() throws Exception {
		signIn();
		grantPhotoPermissions();
		UpdateProjectStatusActivity activity = Robolectric.buildActivity(UpdateProjectStatusActivity.class).setup().get();
		activity.findViewById(R.id.update_project_status_layout_btn).performClick();
		assertEquals("请选择项目", toast());

		waitFor(() -> {
			activity.findViewById(R.id.update_project_status_layout_project_layout).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		clickRow((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.type_list), "东环路改造工程");
		activity.findViewById(R.id.update_project_status_layout_stage_layout).performClick();
		clickRow((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.type_list), "管线迁移");
		((EditText) activity.findViewById(R.id.update_project_status_layout_summary)).setText("燃气管线迁移完成");
		clickRow((GridView) activity.findViewById(R.id.grid), "");
		pickPhoto(activity);
		activity.findViewById(R.id.update_project_status_layout_btn).performClick();
		waitFor(activity::isFinishing);

		JSONObject report = server.store.table("progress_reports").getJSONObject(0);
		assertEquals("2", report.getString("project_item_id"));
		assertEquals(1, report.getJSONArray("images").size());
		assertEquals("燃气管线迁移完成", server.store.row("nodes", "id", "2").getString("remark_info"));
	}
}
