package com.draroren.pm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.pm.ui.widget.adapter.ScrollMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的分类菜单：一行标签，选中的标签变色、带下划线并滚动到可见处。
 * 点击标签或调用 curr 时通知 RefreshListener.refreshList(位置)。
 */
public class HorizontalScrollMenu extends LinearLayout {

	/** 选中某个菜单项后刷新对应页面 */
	public interface RefreshListener {
		void refreshList(int index);
	}

	private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
	private static final int COLOR_NORMAL = Color.parseColor("#333333");

	private HorizontalScrollView scrollView;
	private LinearLayout itemsLayout;
	private List<TextView> itemViews = new ArrayList<TextView>();
	private ScrollMenuAdapter adapter;
	private RefreshListener refreshListener;
	private float density;

	public HorizontalScrollMenu(Context context) {
		this(context, null);
	}

	public HorizontalScrollMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(HORIZONTAL);
		scrollView.addView(itemsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 按适配器的菜单项重建标签，选中第一个 */
	public void setAdapter(ScrollMenuAdapter adapter) {
		this.adapter = adapter;
		itemsLayout.removeAllViews();
		itemViews.clear();
		List<String> items = adapter.getMenuItems();
		int padding = (int) (12 * density);
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			TextView item = new TextView(getContext());
			item.setText(items.get(i));
			item.setTextSize(15);
			item.setGravity(Gravity.CENTER);
			item.setPadding(padding, 0, padding, 0);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					curr(index);
				}
			});
			itemViews.add(item);
			itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		select(0);
	}

	/** 选中第 index 项并通知刷新 */
	public void curr(int index) {
		if (index < 0 || index >= itemViews.size()) {
			return;
		}
		select(index);
		if (adapter != null) {
			adapter.onPageChanged(index, true);
		}
		if (refreshListener != null) {
			refreshListener.refreshList(index);
		}
	}

	private void select(int index) {
		if (index >= itemViews.size()) {
			return;
		}
		int underline = (int) (2 * density);
		for (int i = 0; i < itemViews.size(); i++) {
			TextView item = itemViews.get(i);
			boolean selected = i == index;
			item.setSelected(selected);
			item.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			item.setBackgroundDrawable(selected ? new UnderlineDrawable(underline) : null);
		}
		final TextView item = itemViews.get(index);
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				int left = item.getLeft() - (scrollView.getWidth() - item.getWidth()) / 2;
				scrollView.smoothScrollTo(Math.max(0, left), 0);
			}
		});
	}

	/** 选中标签底部的下划线 */
	private static class UnderlineDrawable extends ColorDrawable {
		private final int height;

		UnderlineDrawable(int height) {
			super(COLOR_SELECTED);
			this.height = height;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			canvas.save();
			canvas.clipRect(bounds.left, bounds.bottom - height, bounds.right, bounds.bottom);
			super.draw(canvas);
			canvas.restore();
		}
	}
}
