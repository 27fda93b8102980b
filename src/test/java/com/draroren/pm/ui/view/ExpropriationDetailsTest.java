package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class ExpropriationDetailsTest extends ProjectScreenTest {

	/** Opens the project's totals as the user and pulls to refresh once the power answer is in. */
	private View firstEditButton(String userId, final String power) {
		server.store.insert("levies", new JSONObject().fluentPut("project_id", "1").fluentPut("levy_id", "3")
				.fluentPut("all_home_num", "2").fluentPut("all_area", "500").fluentPut("home_num", "0").fluentPut("area", "0"));
		final ExpropriationDetailsActivity activity = openAs(userId, ExpropriationDetailsActivity.class, "id", "1",
				"title", "东环路改造工程");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return power.equals(activity.getSharedPreferences("user_info", 0).getString("data_change_power", null));
			}
		});
		((ExpropriationDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).onRefresh();
		waitForAnswers();
		waitForText(activity, "合计面积：14300㎡");
		waitForText(activity, "占地面积：500㎡"); // of the land type
		waitForText(activity, "非住宅:");
		ListView list = (ListView) activity.findViewById(R.id.expropriate_detail_layout_list);
		return list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.expropriate_detail_item_layout_update);
	}

	@Test
	public void showsTheTotalsPerObjectTypeAndOpensTheEditAndAddScreens() {
		View edit = firstEditButton("1", "1");
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		ExpropriationDetailsActivity activity = (ExpropriationDetailsActivity) edit.getContext();
		Intent update = nextStarted(activity);
		assertEquals(UpdateExpropriationDetailItemActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("征收总量", update.getStringExtra("type"));
		assertEquals("1", update.getStringExtra("id"));
		activity.findViewById(R.id.right_btn_left).performClick();
		Intent add = nextStarted(activity);
		assertEquals(AddExpropriateDetailActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("1", add.getStringExtra("id"));
	}

	@Test
	public void withoutThePowerNoItemCanBeEdited() {
		assertEquals(View.GONE, firstEditButton("2", "0").getVisibility());
	}
}
