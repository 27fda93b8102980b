/*
 * Creates a MineTaskGoodNewsDetailFragment bound to this activity in onCreate and passes it to
 * switchContent for display.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class MineTaskGoodNewsDetailActivity extends BaseActivity
{
    private MineTaskGoodNewsDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        fragment=new MineTaskGoodNewsDetailFragment(this);
        switchContent(fragment);
    }
}
