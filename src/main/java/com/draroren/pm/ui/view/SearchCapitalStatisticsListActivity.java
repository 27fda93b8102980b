/*
 * Screen that shows a SearchCapitalStatisticsListFragment, built with this activity as its host
 * and put in place by switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * Description :
 * 搜索 - 资金统计
 */

public class SearchCapitalStatisticsListActivity extends BaseActivity {


    private SearchCapitalStatisticsListFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFragment = new SearchCapitalStatisticsListFragment(this);
        switchContent(contentFragment);
    }

}
