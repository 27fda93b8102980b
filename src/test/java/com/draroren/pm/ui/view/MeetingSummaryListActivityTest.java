package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.draroren.pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingSummaryListActivityTest extends WorkTest {

	@Test
	public void opensASummaryAndListsItsAttachments() {
		signIn();
		MeetingSummaryListActivity activity = Robolectric.buildActivity(MeetingSummaryListActivity.class).setup().get();
		clickRow((ListView) activity.findViewById(R.id.meeting_summary_list_layout_list), "东环路改造工程推进会");
		Intent detail = nextStarted(activity);
		assertEquals("meeting", detail.getStringExtra("flag"));
		Activity page = launch(detail);
		page.findViewById(R.id.right_btn).performClick();
		Intent attachments = nextStarted(page);
		assertEquals("1", attachments.getStringExtra("id"));

		Activity files = launch(attachments);
		ListView list = files.findViewById(R.id.meeting_summary_enclosure_list_layout_list);
		row(list, "meeting-1.txt").findViewById(R.id.meeting_summary_enclosure_list_item_layout_down).performClick();
		Intent download = nextStarted(files);
		assertEquals("http://api.example/files/meeting-1.txt", download.getStringExtra("url"));
	}
}
