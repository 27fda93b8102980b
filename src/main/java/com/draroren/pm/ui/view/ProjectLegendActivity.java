/*
 * Shows the project map by placing a ProjectLegendFragment, built with this activity, as its
 * content through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProjectLegendActivity extends BaseActivity {

    private ProjectLegendFragment legendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        legendFragment = new ProjectLegendFragment(ProjectLegendActivity.this);
        switchContent(legendFragment);
    }
}
