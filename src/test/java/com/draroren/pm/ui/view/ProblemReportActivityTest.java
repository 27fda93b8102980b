package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProblemReportActivityTest extends WorkTest {

	@Test
	public void reportsAProblemWithPictureToAnApprover() throws Exception {
		signIn();
		grantPhotoPermissions();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemReportActivity.class)
				.putExtra("project_id", "1").putExtra("project_item_id", "2");
		ProblemReportActivity activity = Robolectric.buildActivity(ProblemReportActivity.class, intent).setup().get();
		waitForAnswers();
		activity.findViewById(R.id.problem_report_layout_btn).performClick();
		assertEquals("请输入内容", toast());

		((EditText) activity.findViewById(R.id.problem_report_layout_summary)).setText("施工围挡占用人行道");
		clickRow((GridView) activity.findViewById(R.id.problem_report_layout_img_grid), "");
		pickPhoto(activity);
		clickRow((GridView) activity.findViewById(R.id.problem_report_layout_approver_grid), "");
		pickApprover(activity, "3", "王强");
		activity.findViewById(R.id.problem_report_layout_btn).performClick();
		waitFor(activity::isFinishing);

		JSONArray problems = server.store.table("problems");
		JSONObject problem = problems.getJSONObject(problems.size() - 1);
		assertEquals("施工围挡占用人行道", problem.getString("question_content"));
		assertEquals("3", problem.getString("handler_id"));
		assertEquals(1, problem.getJSONArray("images").size());
	}
}
