package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProblemToFeedbackActivityTest extends WorkTest {

	@Test
	public void answersAProblemIHandleWithAPicture() throws Exception {
		signIn();
		grantPhotoPermissions();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemToFeedbackActivity.class).putExtra("id", "2");
		ProblemToFeedbackActivity activity = Robolectric.buildActivity(ProblemToFeedbackActivity.class, intent).setup().get();
		activity.findViewById(R.id.problem_to_feedback_layout_btn).performClick();
		assertEquals("请输入进度说明", toast());

		((EditText) activity.findViewById(R.id.problem_to_feedback_layout_summary)).setText("已疏通排水管");
		clickRow((GridView) activity.findViewById(R.id.grid), "");
		pickPhoto(activity);
		activity.findViewById(R.id.problem_to_feedback_layout_btn).performClick();
		waitFor(activity::isFinishing);

		JSONObject problem = server.store.row("problems", "id", "2");
		assertEquals("1", problem.getString("status"));
		JSONObject record = problem.getJSONArray("records").getJSONObject(0);
		assertEquals("已疏通排水管", record.getString("advice"));
		assertEquals(1, record.getJSONArray("images").size());
	}
}
