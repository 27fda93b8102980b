package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ProjectNodeGoodNewsDetailTest extends NodeScreenTest {

	@Test
	public void applaudsAndComments() {
		final ProjectNodeGoodNewsDetailActivity activity = open(ProjectNodeGoodNewsDetailActivity.class, "project_id", "3",
				"project_item_id", "6", "title", "竣工验收");
		waitForText(activity, "项目顺利通过竣工验收");
		assertEquals("1", text(activity, R.id.good_news_detail_layout_project_zan));
		activity.findViewById(R.id.good_news_detail_layout_project_zan_img).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(text(activity, R.id.good_news_detail_layout_project_zan));
			}
		});
		activity.findViewById(R.id.good_news_detail_layout_project_yue_img).performClick();
		activity.findViewById(R.id.comment_layout_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.comment_layout_comment_edit)).setText("验收顺利");
		activity.findViewById(R.id.comment_layout_send).performClick();
		waitForComment(activity, "验收顺利");
		assertEquals("6", server.store.row("comments", "content", "验收顺利").getString("project_item_id"));
	}
}
