/*
 * Hosts a HomeFragment, built with this activity, as its content through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class HomeActivity extends BaseActivity {

    private HomeFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new HomeFragment(this);
        switchContent(fragment);
    }
}
