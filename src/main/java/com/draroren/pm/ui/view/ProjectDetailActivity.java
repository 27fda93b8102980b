/*
 * Screen showing a project's details; it creates a ProjectNewDetailFragment tied to this activity
 * and sets it as the content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 项目详情
 */
public class ProjectDetailActivity extends BaseActivity{

    private ProjectNewDetailFragment projectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectFragment = new ProjectNewDetailFragment(this);
        switchContent(projectFragment);
    }
}
