package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProblemToPassOnActivityTest extends WorkTest {

	@Test
	public void passesAProblemOnToThePickedContact() {
		signIn();
		Approver receiver = new Approver();
		receiver.setUserId("3");
		receiver.setUserName("王强");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemToPassOnActivity.class)
				.putExtra("entity", receiver).putExtra("id", "2");
		ProblemToPassOnActivity activity = Robolectric.buildActivity(ProblemToPassOnActivity.class, intent).setup().get();
		assertTrue(screenText(activity.getWindow().getDecorView()).contains("王强"));
		activity.findViewById(R.id.problem_to_pass_on_layout_btn).performClick();
		assertEquals("请输入转交说明", toast());

		((EditText) activity.findViewById(R.id.problem_to_pass_on_layout_content)).setText("请征收办协调");
		activity.findViewById(R.id.problem_to_pass_on_layout_btn).performClick();
		waitFor(activity::isFinishing);
		assertEquals("3", server.store.row("problems", "id", "2").getString("handler_id"));
	}
}
