/*
 * Hosts MineTaskUnwantedDetailFragment as the screen's only content; that fragment reads its ids
 * from this activity's intent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class MineTaskUnwantedDetailActivity extends BaseActivity {

	private MineTaskUnwantedDetailFragment detailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailFragment = new MineTaskUnwantedDetailFragment(this);
		switchContent(detailFragment);
	}
}
