package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RejectMarkingActivityTest extends WorkTest {

	@Test
	public void approvesWithRemarkAndTellsTheLists() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RejectMarkingActivity.class)
				.putExtra("id", "1").putExtra("status", "1");
		RejectMarkingActivity activity = Robolectric.buildActivity(RejectMarkingActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.reject_marking_layout_content)).setText("同意推进");
		activity.findViewById(R.id.reject_marking_layout_btn).performClick();
		waitFor(activity::isFinishing);

		JSONObject approval = server.store.row("approvals", "id", "1");
		assertEquals("1", approval.getString("status"));
		assertEquals("同意推进", approval.getJSONArray("advices").getJSONObject(0).getString("advice"));
		assertEquals(2017, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "action.RefreshData".equals(sent.getAction())));
	}
}
