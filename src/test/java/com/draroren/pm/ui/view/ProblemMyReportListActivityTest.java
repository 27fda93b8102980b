package com.draroren.pm.ui.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProblemMyReportListActivityTest extends WorkTest {

	@Test
	public void listsMyReportsOfANodeOpensOneAndRevokesIt() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemMyReportListActivity.class)
				.putExtra("project_id", "1").putExtra("project_item_id", "2");
		ProblemMyReportListActivity activity = Robolectric.buildActivity(ProblemMyReportListActivity.class, intent)
				.setup().get();
		ListView list = activity.findViewById(R.id.problems_my_report_layout_list);
		clickRow(list, "燃气管线产权单位未配合迁移");
		assertTrue(nextStarted(activity).getStringExtra("url").contains("/Difficulties/detail/user_id/1/"));

		row(list, "燃气管线产权单位未配合迁移").findViewById(R.id.problems_my_report_item_layout_revoke).performClick();
		confirmDialog();
		waitForText(activity, "暂无数据"); // the list, now empty, is answered with status 0
		assertNull(server.store.row("problems", "id", "1"));
	}
}
