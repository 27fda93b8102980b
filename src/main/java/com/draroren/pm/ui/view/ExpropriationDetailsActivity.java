/*
 * Creates an ExpropriationDetailsFragment bound to this activity and shows it through
 * switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ExpropriationDetailsActivity extends BaseActivity {

	private ExpropriationDetailsFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new ExpropriationDetailsFragment(this);
		switchContent(fragment);
	}
}
