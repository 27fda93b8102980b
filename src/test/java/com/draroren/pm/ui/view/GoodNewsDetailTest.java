package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProjectDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class GoodNewsDetailTest extends NodeScreenTest {

	private GoodNewsDetailActivity openNode1() {
		GoodNewsDetailActivity activity = open(GoodNewsDetailActivity.class, "project_id", "1", "project_item_id", "1",
				"title", "施工图设计");
		waitForText(activity, "施工图已通过审查");
		return activity;
	}

	private void waitForApplause(final GoodNewsDetailActivity activity, final String count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count.equals(text(activity, R.id.good_news_detail_layout_project_zan));
			}
		});
	}

	@Test
	public void applaudsAndTakesItBack() {
		GoodNewsDetailActivity activity = openNode1();
		assertEquals("1", text(activity, R.id.good_news_detail_layout_project_zan));
		// 展开 shows who applauded and the whole comment list in place of the short one.
		View all = activity.findViewById(R.id.good_news_detail_layout_project_all);
		assertEquals(View.GONE, all.getVisibility());
		activity.findViewById(R.id.good_news_list_layout_zan_right).performClick();
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.good_news_detail_layout_project_yue).getVisibility());
		assertEquals("王强", text(activity, R.id.good_news_detail_layout_project_zan_list_txt));
		activity.findViewById(R.id.good_news_detail_layout_project_zan_img).performClick();
		waitForApplause(activity, "2");
		assertEquals(2, server.store.rows("applause", "project_item_id", "1").size());
		activity.findViewById(R.id.good_news_detail_layout_project_zan_img).performClick();
		waitForApplause(activity, "1");
	}

	@Test
	public void commentsRepliesAndDeletesOwnComment() {
		final GoodNewsDetailActivity activity = openNode1();
		EditText edit = (EditText) activity.findViewById(R.id.comment_layout_comment_edit);
		View box = activity.findViewById(R.id.comment_layout);
		assertEquals(View.GONE, box.getVisibility());
		activity.findViewById(R.id.good_news_detail_layout_project_yue_img).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		activity.findViewById(R.id.comment_layout_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		edit.setText("进度很好");
		activity.findViewById(R.id.comment_layout_send).performClick();
		waitForComment(activity, "进度很好");
		AdapterView<?> comments = (AdapterView<?>) activity.findViewById(R.id.good_news_detail_layout_project_yue);
		clickRow(comments, 0); // 李娜's comment: a reply to her
		assertEquals("回复李娜", edit.getHint().toString());
		edit.setText("谢谢");
		activity.findViewById(R.id.comment_layout_send).performClick();
		waitForComment(activity, "张伟回复李娜：谢谢");
		assertEquals("2", server.store.row("comments", "content", "谢谢").getString("user_id"));
		clickRow(comments, 1); // my own comment: delete it
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The screen loads the detail again once the comment is gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !screenText(activity.getWindow().getDecorView()).contains("进度很好");
			}
		});
	}

	@Test
	public void aCancelledReplyLeavesTheNextCommentPlain() {
		GoodNewsDetailActivity activity = openNode1();
		clickRow((AdapterView<?>) activity.findViewById(R.id.good_news_detail_layout_project_yue), 0); // reply to 李娜
		activity.findViewById(R.id.comment_layout).performClick(); // 取消
		activity.findViewById(R.id.good_news_detail_layout_project_yue_img).performClick();
		((EditText) activity.findViewById(R.id.comment_layout_comment_edit)).setText("进度很好");
		activity.findViewById(R.id.comment_layout_send).performClick();
		waitForComment(activity, "进度很好");
		assertEquals("", server.store.row("comments", "content", "进度很好").getString("back_user_id"));
	}

	@Test
	public void callsTheContactAndOpensTheImages() {
		GoodNewsDetailActivity activity = openNode1();
		activity.findViewById(R.id.good_news_detail_layout_project_responsible_tel_layout).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent call = nextStarted(activity);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		clickRow((AdapterView<?>) activity.findViewById(R.id.good_news_detail_layout_grid), 0);
		Intent images = nextStarted(activity);
		assertEquals(ImageDetailActivity.class.getName(), images.getComponent().getClassName());
		assertTrue(((ProjectDetail) images.getSerializableExtra("entity")).getImageList().get(0).endsWith("node1-a.png"));
	}

	@Test
	public void withoutCommentPowerACommentCannotBeAnswered() {
		signInAs("2"); // 李娜 has no task power
		GoodNewsDetailActivity activity = openAsSignedIn(GoodNewsDetailActivity.class, "project_id", "1",
				"project_item_id", "1", "title", "施工图设计");
		waitForText(activity, "施工图已通过审查");
		// No 评论 icon opens the comment box for them.
		assertEquals(View.GONE, activity.findViewById(R.id.good_news_detail_layout_project_yue_img).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.comment_layout).getVisibility());
		clickRow((AdapterView<?>) activity.findViewById(R.id.good_news_detail_layout_project_yue), 0);
		assertEquals("没有评论权限", ShadowToast.getTextOfLatestToast());
	}
}
