package com.draroren.pm.ui.widget.adapter;

import java.util.List;

/**
 * 横向滚动菜单的数据源：菜单标题，以及页面切换的回调
 */
public abstract class ScrollMenuAdapter {

	public ScrollMenuAdapter() {
	}

	/**
	 * 菜单标题，一项一个
	 */
	public abstract List<String> getMenuItems();

	/**
	 * 菜单选中项改变时调用
	 */
	public abstract void onPageChanged(int position, boolean smoothScroll);
}
