/*
 * Screen that shows a ScavengingCachingFragment, built with this activity as its host and put in
 * place by switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * 清理存储空间
 *
 * */
public class ScavengingCachingActivity extends BaseActivity {


    private ScavengingCachingFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFragment= new ScavengingCachingFragment(this);
        switchContent(contentFragment);
    }
}
