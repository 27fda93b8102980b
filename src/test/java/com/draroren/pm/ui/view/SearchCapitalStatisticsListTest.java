package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class SearchCapitalStatisticsListTest extends ProjectScreenTest {

	@Test
	public void findsAProjectsFundsByName() {
		SearchCapitalStatisticsListActivity activity = open(SearchCapitalStatisticsListActivity.class);
		search(activity, R.id.search_edit, "海河");
		waitForText(activity, "余额：5500");
		clickRow(activity, R.id.capital_statistics_list_layout_list, 0);
		Intent banks = nextStarted(activity);
		assertEquals(CapitalAffiliatedBankListActivity.class.getName(), banks.getComponent().getClassName());
		assertEquals("2", banks.getStringExtra("id"));
	}
}
