package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ProjectDetailTest extends ProjectScreenTest {

	private ProjectDetailActivity activity;

	private ProjectDetailActivity openProject() {
		activity = open(ProjectDetailActivity.class, "id", "1", "title", "东环路改造工程");
		activity.findViewById(R.id.project_detail_layout_phone).performClick();
		waitForText(activity, "重要");
		waitForAnswers();
		return activity;
	}

	private int follows() {
		return server.store.rows("collections", "project_id", "1").size();
	}

	@Test
	public void followsAndUnfollowsTheProject() {
		openProject();
		activity.findViewById(R.id.right_btn_img).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return follows() == 1;
			}
		});
		waitForAnswers();
		activity.findViewById(R.id.right_btn_img).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return follows() == 0;
			}
		});
	}

	@Test
	public void thePageOpensEachNodeByItsStateAndTheStageHistory() {
		openProject();
		ProjectNewDetailFragment page = (ProjectNewDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		String[][] nodes = {{"1", "4", "0", "ProjectNodeGoodNewsDetailActivity"}, {"2", "3", "1", "ProjectNodeExceptionDetailActivity"},
				{"5", "6", "0", "ProjectNodeUnwantedDetailActivity"}, {"3", "2", "0", "ProjectNodeDetailActivity"}};
		for (String[] node : nodes) {
			page.toNodeDetailActivity(node[0], node[1], node[2], "节点");
			Intent opened = nextStarted(activity);
			assertEquals("com.draroren.pm.ui.view." + node[3], opened.getComponent().getClassName());
			assertEquals(node[0], opened.getStringExtra("project_item_id"));
			assertEquals("1", opened.getStringExtra("project_id"));
		}
		page.toProjectHistory("3");
		Intent history = nextStarted(activity);
		assertEquals(ProjectStageHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("3", history.getStringExtra("project_item_id"));
	}

	@Test
	public void commentsOnTheNodeThePageNames() {
		openProject();
		((ProjectNewDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).toComment("2", "管线迁移");
		final View commentLayout = activity.findViewById(R.id.project_detail_comment_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return commentLayout.getVisibility() == View.VISIBLE;
			}
		});
		activity.findViewById(R.id.project_detail_comment_layout_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.project_detail_comment_layout_comment_edit)).setText("请加快进度");
		activity.findViewById(R.id.project_detail_comment_layout_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return commentLayout.getVisibility() == View.GONE;
			}
		});
		JSONObject comment = server.store.row("comments", "content", "请加快进度");
		assertEquals("2", comment.getString("project_item_id"));
		assertEquals("1", comment.getString("user_id"));
	}
}
