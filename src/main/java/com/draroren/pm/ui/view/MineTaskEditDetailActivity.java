/*
 * Hosts the task edit-detail screen: onCreate builds a MineTaskEditDetailFragment with this
 * activity and shows it through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class MineTaskEditDetailActivity extends BaseActivity
{
    private MineTaskEditDetailFragment editDetailFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        editDetailFragment = new MineTaskEditDetailFragment(this);
        switchContent(editDetailFragment);
    }
}
