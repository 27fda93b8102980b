package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineFeedbackActivityTest extends WorkTest {

	@Test
	public void sendsFeedback() {
		signIn();
		MineFeedbackActivity activity = Robolectric.buildActivity(MineFeedbackActivity.class).setup().get();
		activity.findViewById(R.id.feedback_btn).performClick();
		assertEquals("反馈内容不可为空", toast());

		((EditText) activity.findViewById(R.id.mine_ed_content)).setText("希望增加夜间模式");
		activity.findViewById(R.id.feedback_btn).performClick();
		waitFor(activity::isFinishing);
		assertEquals("希望增加夜间模式", server.store.table("feedback").getJSONObject(0).getString("content"));
		assertEquals("1", server.store.table("feedback").getJSONObject(0).getString("user_id"));
	}
}
