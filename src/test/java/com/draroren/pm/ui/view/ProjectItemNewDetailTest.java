package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ProjectItemNewDetailTest extends ProjectScreenTest {

	@Test
	public void commentsOnANodeAndDeletesTheComment() {
		ProjectItemNewDetailActivity activity = open(ProjectItemNewDetailActivity.class, "id", "1", "title", "项目节点",
				"url", "http://project-server.example/index.php?s=/Jmobile/Schedules/indexv2/user_id/1/token/t/project_id/1");
		ProjectItemNewDetailFragment page = (ProjectItemNewDetailFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content);
		final View commentLayout = activity.findViewById(R.id.project_detail_comment_layout);
		assertEquals(View.GONE, commentLayout.getVisibility());
		page.toComment("3", "2");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return commentLayout.getVisibility() == View.VISIBLE;
			}
		});
		activity.findViewById(R.id.project_detail_comment_layout_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.project_detail_comment_layout_comment_edit)).setText("路基压实度达标");
		activity.findViewById(R.id.project_detail_comment_layout_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.row("comments", "content", "路基压实度达标") != null;
			}
		});
		final JSONObject comment = server.store.row("comments", "content", "路基压实度达标");
		page.toDel(comment.getString("id"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.store.table("comments").contains(comment);
			}
		});
	}
}
