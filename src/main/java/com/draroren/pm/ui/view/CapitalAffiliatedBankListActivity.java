/*
 * Screen whose only content is a CapitalAffiliatedBankListFragment built with this activity and
 * shown through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class CapitalAffiliatedBankListActivity extends BaseActivity {
	private CapitalAffiliatedBankListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment=new CapitalAffiliatedBankListFragment(this);
		switchContent(fragment);
	}
}
