package com.draroren.pm.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class MineTaskExceptionDetailTest extends NodeScreenTest {

	private MineTaskExceptionDetailActivity openTask() {
		MineTaskExceptionDetailActivity activity = open(MineTaskExceptionDetailActivity.class, "project_id", "1",
				"project_item_id", "2", "title", "管线迁移");
		waitForText(activity, "燃气管线迁移滞后");
		return activity;
	}

	@Test
	public void sendsTheEditedProblemWithAPhotoCopy() throws Exception {
		MineTaskExceptionDetailActivity activity = openTask();
		grantPhotoPermissions();
		GridView photos = (GridView) activity.findViewById(R.id.mine_task_exception_detail_layout_grid);
		clickRow(photos, photos.getCount() - 1); // the add cell
		File photo = answerPhotoPicker(activity);
		byte[] picked = Files.readAllBytes(photo.toPath());
		sendsAProblem(activity);
		assertArrayEquals(picked, Files.readAllBytes(photo.toPath()));
	}

	private void sendsAProblem(final MineTaskExceptionDetailActivity activity) {
		((EditText) activity.findViewById(R.id.exception_detail_layout_problem_summary_edit_one)).setText("燃气公司仍未进场");
		activity.findViewById(R.id.right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals("燃气公司仍未进场", server.store.row("nodes", "id", "2").getJSONArray("question_content").getString(0));
	}

	@Test
	public void sendsAProblemTextForANodeWithoutOne() {
		server.store.row("nodes", "id", "2").remove("question_content");
		MineTaskExceptionDetailActivity activity = open(MineTaskExceptionDetailActivity.class, "project_id", "1",
				"project_item_id", "2", "title", "管线迁移");
		waitForAnswers();
		sendsAProblem(activity);
	}

	@Test
	public void aProblemLevelNeedsAProblemText() {
		MineTaskExceptionDetailActivity activity = openTask();
		View panel = activity.findViewById(R.id.mine_task_exception_detail_layout_caozuo_layout);
		assertEquals(View.GONE, panel.getVisibility());
		activity.findViewById(R.id.mine_task_exception_detail_layout_more_operation_layout).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_task_detail_layout_more_operation_cancel).getVisibility());
		((EditText) activity.findViewById(R.id.exception_detail_layout_problem_summary_edit_one)).setText("");
		activity.findViewById(R.id.right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请输入问题说明".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		waitForAnswers();
		assertEquals(1, server.store.rows("node_history", "project_item_id", "2").size());
	}
}
