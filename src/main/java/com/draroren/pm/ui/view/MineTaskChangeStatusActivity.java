/*
 * Hosts the node-status change screen: on creation it builds a MineTaskChangeStatusFragment bound
 * to this activity and shows it through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class MineTaskChangeStatusActivity extends BaseActivity
{
    private MineTaskChangeStatusFragment changeStatusFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        changeStatusFragment = new MineTaskChangeStatusFragment(this);
        switchContent(changeStatusFragment);
    }
}
