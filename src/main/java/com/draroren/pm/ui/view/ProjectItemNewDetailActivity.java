/*
 * Hosts a ProjectItemNewDetailFragment built with this activity and shows it as the screen content
 * through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class ProjectItemNewDetailActivity extends BaseActivity {
    private ProjectItemNewDetailFragment detailFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailFragment = new ProjectItemNewDetailFragment(this);
        switchContent(detailFragment);
    }
}
