/*
 * Shows the latest-progress screen by creating a LatestProgressListFragment bound to this activity
 * and making it the content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 
 * @类名：LatestProgressListActivity
 * @描述：最新进展
 */
public class LatestProgressListActivity extends BaseActivity {

    private LatestProgressListFragment progressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressFragment = new LatestProgressListFragment(this);
        switchContent(progressFragment);
    }

}
