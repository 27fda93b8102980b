/*
 * Hosts a GoodNewsReadListFragment, built with this activity, as its content through
 * switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class GoodNewsReadListActivity extends BaseActivity{

    private GoodNewsReadListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new GoodNewsReadListFragment(this);
        switchContent(fragment);
    }

}
