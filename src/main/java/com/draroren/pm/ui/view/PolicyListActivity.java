/*
 * Hosts the policy list: creates a PolicyListFragment bound to this activity and hands it to
 * switchContent when created.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * Description: 政策列表
 */

public class PolicyListActivity extends BaseActivity {
    private PolicyListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new PolicyListFragment(this);
        switchContent(fragment);
    }
}
