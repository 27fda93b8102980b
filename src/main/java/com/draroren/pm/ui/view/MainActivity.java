/*
 * Runs the app's main screen. On creation it stores the screen size in the shared AppConfig
 * fields, starts push registration, runs a version check, wires the bottom radio group and shows
 * the home fragment. Picking a bottom tab creates that tab's fragment on first use and swaps it in
 * with switchContent, reusing the same instance afterwards. Activity results go only to the mine
 * fragment, and the back key exits only on a second press within two seconds.
 */
package com.draroren.pm.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.utils.Logger;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private final String TAG = Logger.getTag(MainActivity.class);

	// 底部菜单
	private RadioButton homeButton2;

	/**
	 * Starts at 0, so the first back press, with currentTimeMillis far above 2000, always shows
	 * the hint instead of exiting.
	 */
	long lastBackPressedTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//屏幕宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppConfig.screenWidth = dm.widthPixels;
		AppConfig.screenHeight = dm.heightPixels;
		
		 //初始化推送
	    JPushInterface.init(getApplicationContext());

		// findBottomViews must run before setBottomListener, because the listener is attached to
		// the group that findBottomViews looks up.
		checkVersion("main");
		findBottomViews();
		setBottomListener();
		
		showHomeFragment();
		showBottom();
	}

	private void findBottomViews() {
		bottomGroup = (RadioGroup)findViewById(R.id.bottom);
		homeButton2 = (RadioButton)findViewById(R.id.home);
	}

	private void showHomeFragment() {
		// Always builds a new home fragment at startup; later tab switches reuse this instance
		// rather than creating another.
		homeFragment = new HomeNewFragment(this);
		switchContent(homeFragment);
	}

	private void setBottomListener() {
		bottomGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checked id matching none of the three tabs falls through and leaves the content
		// unchanged.
		if (checkedId == R.id.home) {
			if (homeFragment == null){
				homeFragment = new HomeNewFragment(this);
			}
			switchContent(homeFragment);
		}  else if (checkedId == R.id.phone_book) {
			if (phoneBookFragment == null){
				phoneBookFragment = new PhoneBookFragment(this);
			}
			switchContent(phoneBookFragment);
		} else if (checkedId == R.id.mine) {
			if (mineFragment == null){
				mineFragment = new MineFragment(this);
			}
			switchContent(mineFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mineFragment stays null until the mine tab is first picked, so results that arrive
		// before then reach only the superclass.
		if (mineFragment != null) {
			mineFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		long backPressedTime = System.currentTimeMillis();
		// Example: a first press at t=10000 gives 10000-0 >= 2000, so it shows the toast and
		// stores 10000; a press at 11500 gives 1500 and exits; a press at 12000 gives exactly 2000
		// and only shows the toast again.
		if (backPressedTime - lastBackPressedTime >= 2000) {
			//两次返回间隔不小于2000ms时只提示，间隔更短的第二次返回才退出应用
			Toast.makeText(this, getString(R.string.double_click_to_exit), Toast.LENGTH_SHORT).show();
			lastBackPressedTime = backPressedTime;
		} else {
			exitApp();
		}
	}

}
