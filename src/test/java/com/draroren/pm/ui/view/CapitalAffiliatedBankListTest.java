package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draroren.pm.R;

import org.junit.Test;

public class CapitalAffiliatedBankListTest extends ProjectScreenTest {

	@Test
	public void showsTheProjectsBanksAndOpensAYearlySummary() {
		CapitalAffiliatedBankListActivity activity = open(CapitalAffiliatedBankListActivity.class, "id", "1");
		waitForText(activity, "中国工商银行");
		waitForText(activity, "余额：3800");
		clickRow(activity, R.id.capital_affiliated_bank_list_layout_list, 1);
		Intent years = nextStarted(activity);
		assertEquals(AnnualSummaryListActivity.class.getName(), years.getComponent().getClassName());
		assertEquals("1", years.getStringExtra("project_id"));
		assertEquals("2", years.getStringExtra("bank_id"));
		assertEquals("中国工商银行", years.getStringExtra("bank_name"));
	}
}
