/*
 * Hosts the task detail screen: when created, it builds a MineTaskDetailFragment tied to this
 * activity and shows it through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class MineTaskDetailActivity extends BaseActivity
{
    private MineTaskDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        detailFragment = new MineTaskDetailFragment(this);
        switchContent(detailFragment);
    }


}
