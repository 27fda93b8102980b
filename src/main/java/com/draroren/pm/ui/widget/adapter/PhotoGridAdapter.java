package com.draroren.pm.ui.widget.adapter;

import android.content.Context;

/**
 * 问题上报的图片网格，与 ImageListAdapter 相同
 */
public class PhotoGridAdapter extends ImageListAdapter {

	public PhotoGridAdapter(Context context) {
		super(context);
	}
}
