/*
 * Hosts an AddPolicyFragment, built with this activity, and shows it through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class AddPolicyActivity extends BaseActivity {

    private AddPolicyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new AddPolicyFragment(this);
        switchContent(fragment);
    }
}
