/*
 * Hosts a single SearchDetailFragment, created with this activity and shown through the base
 * class's switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

public class SearchDetailActivity extends BaseActivity {

    private SearchDetailFragment fragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new SearchDetailFragment(this);
        switchContent(fragment);
    }
    

}
