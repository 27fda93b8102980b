/*
 * Screen that shows a RejectMarkingFragment, built with this activity as its host and put in place
 * by switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 驳回
 *
 * */
public class RejectMarkingActivity extends BaseActivity {


    private RejectMarkingFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFragment= new RejectMarkingFragment(this);
        switchContent(contentFragment);
    }
}
