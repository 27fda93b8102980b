package com.draroren.pm.ui.view;

import org.junit.Test;

public class AnnualSummaryListTest extends ProjectScreenTest {

	@Test
	public void showsTheBanksTotalsPerYear() {
		AnnualSummaryListActivity activity = open(AnnualSummaryListActivity.class, "project_id", "1", "bank_id", "1",
				"bank_name", "中国建设银行");
		waitForText(activity, "2026年");
		waitForText(activity, "3800");
	}
}
