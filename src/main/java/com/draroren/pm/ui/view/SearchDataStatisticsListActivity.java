/*
 * Screen that shows a SearchDataStatisticsListFragment, built with this activity as its host and
 * put in place by switchContent.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

/**
 * Description :
 * 搜索-数据统计
 */

public class SearchDataStatisticsListActivity extends BaseActivity {


    private SearchDataStatisticsListFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFragment = new SearchDataStatisticsListFragment(this);
        switchContent(contentFragment);
    }

}
