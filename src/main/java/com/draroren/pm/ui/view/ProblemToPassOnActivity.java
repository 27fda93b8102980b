/*
 * Hosts ProblemToPassOnFragment, which handles the hand-over of a problem to another user.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 问题转交
 */

public class ProblemToPassOnActivity extends BaseActivity {

    private ProblemToPassOnFragment passOnFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passOnFragment = new ProblemToPassOnFragment(this);
        switchContent(passOnFragment);
    }
}
