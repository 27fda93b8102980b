package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.draroren.pm.R;

import org.junit.Test;

public class MineTaskUnwantedDetailTest extends NodeScreenTest {

	@Test
	public void showsTheTaskNodeThatIsNotNeeded() {
		MineTaskUnwantedDetailActivity activity = open(MineTaskUnwantedDetailActivity.class, "project_id", "2",
				"project_item_id", "5", "title", "环评批复");
		waitForText(activity, "本项目不需环评");
		assertEquals("不需进行", text(activity, R.id.mine_task_unwanted_detail_layout_project_status));
	}

	@Test
	public void aTapOnThePhoneOfANodeThatFailedToLoadDoesNothing() {
		MineTaskUnwantedDetailActivity activity = open(MineTaskUnwantedDetailActivity.class, "project_id", "2",
				"project_item_id", "99", "title", "环评批复");
		waitForAnswers();
		activity.findViewById(R.id.mine_task_unwanted_detail_layout_project_responsible_tel_layout).performClick();
		assertFalse(activity.isFinishing());
	}
}
