/*
 * Hosts UpdateExpropriationDetailItemFragment and acts as ExpropriateItemView's
 * ValueChangeListener, passing each number or area change on to that fragment with its type name
 * and position unchanged.
 */
package com.draroren.pm.ui.view;

import android.os.Bundle;

import com.draroren.pm.ui.widget.ExpropriateItemView;

public class UpdateExpropriationDetailItemActivity extends BaseActivity
		implements ExpropriateItemView.ValueChangeListener {
	private UpdateExpropriationDetailItemFragment detailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailFragment = new UpdateExpropriationDetailItemFragment(this);
		switchContent(detailFragment);
	}



	@Override
	public void numChangedListener(String typeName, int position, double num) {
		detailFragment.numChangedListener(typeName,position,num);
		
	}

	@Override
	public void areaChangedListener(String typeName, int position, double area) {
		detailFragment.areaChangedListener(typeName,position,area);
		
	}
}
