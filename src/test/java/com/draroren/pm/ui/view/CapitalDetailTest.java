package com.draroren.pm.ui.view;

import org.junit.Test;

public class CapitalDetailTest extends ProjectScreenTest {

	@Test
	public void listsTheBanksFundRecords() {
		CapitalDetailActivity activity = open(CapitalDetailActivity.class, "project_id", "1", "bank_id", "1",
				"bank_name", "中国建设银行");
		waitForText(activity, "市财政拨款");
		waitForText(activity, "支出：1200");
	}
}
