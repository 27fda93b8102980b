package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.draroren.pm.R;

import org.junit.Test;

public class CapitalAffiliatedBankListTest extends ProjectScreenTest {

	@Test
	public void showsTheProjectsBanksAndOpensAYearlySummary() {
		for (int i = 3; i <= 11; i++) { // 11 banks: the screen asks for no page and shows them all
			server.store.insert("banks", new JSONObject().fluentPut("name", "银行" + i));
			server.store.insert("fund_records", new JSONObject().fluentPut("project_id", "1").fluentPut("bank_id", "" + i)
					.fluentPut("income", "1").fluentPut("pay", "0").fluentPut("create_time", "2026-01-01"));
		}
		CapitalAffiliatedBankListActivity activity = open(CapitalAffiliatedBankListActivity.class, "id", "1");
		waitForText(activity, "中国工商银行");
		waitForText(activity, "余额：3800");
		ListView list = (ListView) activity.findViewById(R.id.capital_affiliated_bank_list_layout_list);
		assertEquals(11, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		clickRow(activity, R.id.capital_affiliated_bank_list_layout_list, 1);
		Intent years = nextStarted(activity);
		assertEquals(AnnualSummaryListActivity.class.getName(), years.getComponent().getClassName());
		assertEquals("1", years.getStringExtra("project_id"));
		assertEquals("2", years.getStringExtra("bank_id"));
		assertEquals("中国工商银行", years.getStringExtra("bank_name"));
	}
}
