package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class UpdateExpropriationDetailItemTest extends ProjectScreenTest {

	@Test
	public void savesTheEditedTotals() {
		final UpdateExpropriationDetailItemActivity activity = open(UpdateExpropriationDetailItemActivity.class, "id", "1",
				"type", "征收总量", "title", "东环路改造工程");
		waitForText(activity, "非住宅:");
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.expropriate_detail_item_layout_list_layout);
		((EditText) rows.getChildAt(0).findViewById(R.id.expropriate_detail_item_edit_item_layout_home_num)).setText("125");
		((EditText) rows.getChildAt(0).findViewById(R.id.expropriate_detail_item_edit_item_layout_area)).setText("9800.5");
		activity.findViewById(R.id.right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("125", server.store.row("levies", "id", "1").getString("all_home_num"));
		assertEquals("9800.5", server.store.row("levies", "id", "1").getString("all_area"));
		assertEquals("86", server.store.row("levies", "id", "1").getString("home_num"));
	}

	@Test
	public void takesAnAreaTypedFromItsDecimalPoint() {
		final UpdateExpropriationDetailItemActivity activity = open(UpdateExpropriationDetailItemActivity.class, "id", "1",
				"type", "征收总量", "title", "东环路改造工程");
		waitForText(activity, "非住宅:");
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.expropriate_detail_item_layout_list_layout);
		((EditText) rows.getChildAt(0).findViewById(R.id.expropriate_detail_item_edit_item_layout_home_num)).setText("125");
		EditText area = (EditText) rows.getChildAt(0).findViewById(R.id.expropriate_detail_item_edit_item_layout_area);
		area.setText(".");
		area.setText(".5");
		activity.findViewById(R.id.right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals("0.5", server.store.row("levies", "id", "1").getString("all_area"));
	}
}
