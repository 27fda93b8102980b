package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.EditText;

import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MineTaskGoodNewsDetailTest extends NodeScreenTest {

	@Test
	public void showsTheGoodNewsTaskAndApplaudsButSendsNoEmptyComment() {
		final MineTaskGoodNewsDetailActivity activity = open(MineTaskGoodNewsDetailActivity.class, "project_id", "1",
				"project_item_id", "1", "title", "施工图设计");
		waitForText(activity, "施工图已通过审查");
		assertEquals("张伟", text(activity, R.id.good_news_detail_layout_project_responsible_name));
		activity.findViewById(R.id.good_news_detail_layout_project_yue_img).performClick();
		activity.findViewById(R.id.comment_layout_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.good_news_detail_layout_project_zan_img).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(text(activity, R.id.good_news_detail_layout_project_zan));
			}
		});
	}

	@Test
	public void aCommentAfterAClosedReplyIsAPlainComment() {
		MineTaskGoodNewsDetailActivity activity = open(MineTaskGoodNewsDetailActivity.class, "project_id", "1",
				"project_item_id", "1", "title", "施工图设计");
		waitForText(activity, "施工图审查辛苦了");
		clickRow((AdapterView<?>) activity.findViewById(R.id.good_news_detail_layout_project_yue), 0); // 李娜's comment
		activity.findViewById(R.id.comment_layout).performClick(); // closes the box without replying
		activity.findViewById(R.id.good_news_detail_layout_project_yue_img).performClick();
		((EditText) activity.findViewById(R.id.comment_layout_comment_edit)).setText("进度很好");
		activity.findViewById(R.id.comment_layout_send).performClick();
		waitForComment(activity, "进度很好");
		assertEquals("1", server.store.row("comments", "content", "进度很好").getString("user_id"));
	}
}
