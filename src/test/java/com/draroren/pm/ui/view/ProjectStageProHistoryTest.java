package com.draroren.pm.ui.view;

import org.junit.Test;

public class ProjectStageProHistoryTest extends ProjectScreenTest {

	@Test
	public void listsTheNodesUpdates() {
		ProjectStageProHistoryActivity activity = open(ProjectStageProHistoryActivity.class, "project_id", "1",
				"project_item_id", "2");
		waitForText(activity, "燃气管线迁移滞后");
	}
}
