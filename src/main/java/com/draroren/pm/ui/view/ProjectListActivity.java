/*
 * Shows the project list by placing a ProjectListFragment, built with this activity, as its
 * content through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProjectListActivity extends BaseActivity{

    private ProjectListFragment legendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        legendFragment = new ProjectListFragment(ProjectListActivity.this);
        switchContent(legendFragment);
    }
}
