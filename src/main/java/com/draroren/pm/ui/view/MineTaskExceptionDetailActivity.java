/*
 * Creates a MineTaskExceptionDetailFragment bound to this activity in onCreate and passes it to
 * switchContent for display.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class MineTaskExceptionDetailActivity extends BaseActivity
{
    private MineTaskExceptionDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        fragment=new MineTaskExceptionDetailFragment(this);
        switchContent(fragment);
    }
}
