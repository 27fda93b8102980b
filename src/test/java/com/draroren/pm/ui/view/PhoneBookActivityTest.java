package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookActivityTest extends WorkTest {

	@Test
	public void returnsThePickedContact() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneBookActivity.class)
				.putExtra("from", "workStatus");
		PhoneBookActivity activity = Robolectric.buildActivity(PhoneBookActivity.class, intent).setup().get();
		ExpandableListView list = activity.findViewById(R.id.sample_activity_list);
		clickRow(list, "征收办");
		row(list, "王强").findViewById(R.id.project_activity_list_child_item_layout).performClick();

		assertEquals(2016, shadowOf(activity).getResultCode());
		Approver picked = (Approver) shadowOf(activity).getResultIntent().getSerializableExtra("approver");
		assertEquals("3", picked.getUserId());
	}
}
