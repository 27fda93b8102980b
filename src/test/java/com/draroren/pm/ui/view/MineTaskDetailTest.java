package com.draroren.pm.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class MineTaskDetailTest extends NodeScreenTest {

	@Test
	public void updatesTheTaskNodeWithAPickedPhoto() throws Exception {
		final MineTaskDetailActivity activity = open(MineTaskDetailActivity.class, "project_id", "2",
				"project_item_id", "4", "title", "桩基施工");
		waitForText(activity, "已完成桩基40根");
		grantPhotoPermissions();
		GridView photos = (GridView) activity.findViewById(R.id.mine_task_detail_layout_grid);
		clickRow(photos, photos.getCount() - 1); // the add cell
		File photo = answerPhotoPicker(activity);
		byte[] picked = Files.readAllBytes(photo.toPath());
		activity.findViewById(R.id.mine_task_detail_layout_project_update_status).performClick();
		clickRow((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.type_list), 3); // 已完成
		activity.findViewById(R.id.right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		JSONObject node = server.store.row("nodes", "id", "4");
		assertEquals("4", node.getString("status"));
		assertEquals(1, node.getJSONArray("image").size());
		assertArrayEquals(picked, Files.readAllBytes(photo.toPath())); // the upload is a compressed copy
	}

	@Test
	public void showsTheNodesPhotosToAUserWhoMayAddNone() {
		signInAs("3");
		MineTaskDetailActivity activity = openAsSignedIn(MineTaskDetailActivity.class, "project_id", "1",
				"project_item_id", "1", "title", "施工图设计");
		waitForAnswers();
		assertEquals(2, ((GridView) activity.findViewById(R.id.mine_task_detail_layout_grid)).getCount());
	}

	@Test
	public void aProblemLevelNeedsAProblemText() {
		MineTaskDetailActivity activity = open(MineTaskDetailActivity.class, "project_id", "2", "project_item_id", "4",
				"title", "桩基施工");
		waitForText(activity, "已完成桩基40根");
		// The level and problem rows, and 取消, show only once 更多操作 is opened.
		View panel = activity.findViewById(R.id.mine_task_detail_layout_caozuo_layout);
		View cancel = activity.findViewById(R.id.mine_task_detail_layout_more_operation_cancel);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.GONE, cancel.getVisibility());
		activity.findViewById(R.id.mine_task_detail_layout_more_operation_layout).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, cancel.getVisibility());
		activity.findViewById(R.id.mine_task_detail_layout_very_important_layout).performClick();
		activity.findViewById(R.id.right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请输入问题说明".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		waitForAnswers();
		assertEquals("2", server.store.row("nodes", "id", "4").getString("status"));
	}
}
