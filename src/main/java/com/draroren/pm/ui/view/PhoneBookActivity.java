/*
 * Hosts the contacts screen: creates a PhoneBookFragment bound to this activity and shows it
 * through switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class PhoneBookActivity extends BaseActivity {
    private PhoneBookFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new PhoneBookFragment(this);
        switchContent(fragment);
    }
}
