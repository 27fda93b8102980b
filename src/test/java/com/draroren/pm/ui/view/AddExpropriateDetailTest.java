package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class AddExpropriateDetailTest extends ProjectScreenTest {

	@Test
	public void addsAnObjectTypeWithItsTotals() {
		final AddExpropriateDetailActivity activity = open(AddExpropriateDetailActivity.class, "id", "1");
		waitForAnswers();
		activity.findViewById(R.id.add_expropriate_detail_layout_project_layout).performClick();
		ListView types = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.type_list);
		types.performItemClick(types.getChildAt(0), 0, 0);
		waitForText(activity, "集体土地");
		((EditText) activity.findViewById(R.id.add_expropriate_detail_layout_households)).setText("5");
		((EditText) activity.findViewById(R.id.add_expropriate_detail_layout_cumulative_households)).setText("2");
		((EditText) activity.findViewById(R.id.add_expropriate_detail_layout_area)).setText("800");
		((EditText) activity.findViewById(R.id.add_expropriate_detail_layout_cumulative_area)).setText("300");
		activity.findViewById(R.id.right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		JSONObject levy = server.store.row("levies", "levy_id", "3");
		assertEquals("1", levy.getString("project_id"));
		assertEquals("800", levy.getString("all_area"));
		assertEquals("2", levy.getString("home_num"));
	}

	@Test
	public void eachMissingFieldIsAskedForInTurn() {
		AddExpropriateDetailActivity activity = open(AddExpropriateDetailActivity.class, "id", "1");
		waitForAnswers();
		activity.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择征收对象类型", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.add_expropriate_detail_layout_project_layout).performClick();
		ListView types = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.type_list);
		types.performItemClick(types.getChildAt(0), 0, 0);
		int[] fields = {R.id.add_expropriate_detail_layout_households, R.id.add_expropriate_detail_layout_cumulative_households,
				R.id.add_expropriate_detail_layout_area, R.id.add_expropriate_detail_layout_cumulative_area};
		String[] asks = {"请输入总户数", "请输入累计完成户数", "请输入总面积", "请输入累计完成面积"};
		for (int i = 0; i < fields.length; i++) {
			activity.findViewById(R.id.right_btn).performClick();
			assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
			((EditText) activity.findViewById(fields[i])).setText(" ");
			activity.findViewById(R.id.right_btn).performClick();
			assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
			((EditText) activity.findViewById(fields[i])).setText("1");
		}
		waitForAnswers();
		assertNull(server.store.row("levies", "levy_id", "3"));
	}
}
