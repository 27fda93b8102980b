package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class CapitalStatisticsListTest extends ProjectScreenTest {

	@Test
	public void showsEachProjectsFundTotalsAndOpensItsBanks() {
		CapitalStatisticsListActivity activity = open(CapitalStatisticsListActivity.class);
		waitForText(activity, "余额：6000");
		waitForText(activity, "支出：2500");
		clickRow(activity, R.id.capital_statistics_list_layout_list, 1);
		Intent banks = nextStarted(activity);
		assertEquals(CapitalAffiliatedBankListActivity.class.getName(), banks.getComponent().getClassName());
		assertEquals("2", banks.getStringExtra("id"));
		activity.findViewById(R.id.right_btn).performClick();
		assertEquals(SearchCapitalStatisticsListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}
}
