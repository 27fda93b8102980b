/*
 * Creates a MineTaskListFragment bound to this activity in onCreate and passes it to switchContent
 * for display.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class MineTaskListActivity extends BaseActivity
{
    private MineTaskListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        fragment=new MineTaskListFragment(this);
        switchContent(fragment);
    }
}
