/*
 * Feeds a fixed array of strings to ScrollMenuAdapter as its menu labels, through a fixed-size
 * list view backed by that array, and ignores page changes.
 */
package com.draroren.pm.ui.widget.adapter;

import java.util.Arrays;
import java.util.List;

public class MenuItemsList extends ScrollMenuAdapter {

	private String[] menuItems;

	public MenuItemsList(String[] menuItems) {
		super();
		this.menuItems = menuItems;
	}
	
	@Override
	public List<String> getMenuItems() {
		return Arrays.asList(menuItems);
	}

	@Override
	public void onPageChanged(int position, boolean smoothScroll) {

	}

}
