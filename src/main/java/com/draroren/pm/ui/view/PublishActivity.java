/*
 * Hosts a PublishFragment, passing this activity to its constructor and showing it through
 * switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class PublishActivity extends BaseActivity {

    private PublishFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new PublishFragment(this);
        switchContent(fragment);
    }

}
