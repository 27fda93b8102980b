/*
 * Hosts an AddExpropriateDetailFragment, built with this activity as its host and shown through
 * the base class's switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class AddExpropriateDetailActivity extends BaseActivity {

    private AddExpropriateDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new AddExpropriateDetailFragment(this);
        switchContent(fragment);
    }
}
