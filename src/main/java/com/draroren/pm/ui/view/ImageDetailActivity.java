/*
 * Opens the image viewer: it creates an ImageDetailFragment bound to this activity, hides the base
 * bottom bar and shows the fragment as the content.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;
import android.view.View;

/**
 * 
 * @类名：ImageDetailActivity
 * @描述：内容详情查看
 */
public class ImageDetailActivity extends BaseActivity {

    private ImageDetailFragment imageDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageDetailFragment = new ImageDetailFragment(this);
        bottomLayout.setVisibility(View.GONE);
        switchContent(imageDetailFragment);
    }

}
