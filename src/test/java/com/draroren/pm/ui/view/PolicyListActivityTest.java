package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyListActivityTest extends WorkTest {

	@Test
	public void listsANodesPoliciesAndReloadsAfterOneIsAdded() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyListActivity.class)
				.putExtra("project_id", "1").putExtra("project_item_id", "2");
		PolicyListActivity activity = Robolectric.buildActivity(PolicyListActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.policy_list_layout_list);
		row(list, "管线迁移补偿办法");

		activity.findViewById(R.id.right_btn).performClick();
		Intent add = nextStarted(activity);
		assertEquals("2", add.getStringExtra("project_item_id"));
		AddPolicyActivity form = launch(add);
		form.findViewById(R.id.btn).performClick();
		assertEquals("请输入政策标题", toast());
		((EditText) page(form).findViewById(R.id.title)).setText("施工噪声管理规定");
		((EditText) page(form).findViewById(R.id.content)).setText("夜间禁止高噪声作业");
		form.findViewById(R.id.btn).performClick();
		waitFor(form::isFinishing);
		shadowOf(activity).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		row(list, "施工噪声管理规定");
	}
}
