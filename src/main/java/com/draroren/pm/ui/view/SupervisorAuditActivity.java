/*
 * Hosts a SupervisorAuditFragment, built with this activity and shown through switchContent in
 * onCreate.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 主管审核Activity
 * 
 */
public class SupervisorAuditActivity extends BaseActivity {
	private SupervisorAuditFragment supervisorAuditFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supervisorAuditFragment = new SupervisorAuditFragment(this);
		switchContent(supervisorAuditFragment);
	}

}
