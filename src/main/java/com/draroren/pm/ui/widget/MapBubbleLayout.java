package com.draroren.pm.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.pm.core.entity.LocationItem;

/**
 * 地图上项目标注的气泡：项目名称和“查看详情”按钮，点击按钮回调 NavigationListener
 */
public class MapBubbleLayout extends LinearLayout {

	/** 气泡中按钮的点击 */
	public interface NavigationListener {
		void onNavigationClick(LocationItem locationItem);
	}

	private TextView titleView;
	private TextView detailButton;
	private LocationItem locationItem;
	private NavigationListener navigationListener;

	public MapBubbleLayout(Context context) {
		this(context, null);
	}

	public MapBubbleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setStroke((int) density, Color.parseColor("#999999"));
		background.setCornerRadius(6 * density);
		setBackgroundDrawable(background);

		titleView = new TextView(context);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.setTextSize(14);
		titleView.setMaxWidth((int) (200 * density));
		addView(titleView);

		detailButton = new TextView(context);
		detailButton.setText("查看详情");
		detailButton.setTextColor(Color.WHITE);
		detailButton.setTextSize(13);
		detailButton.setPadding(padding, padding / 2, padding, padding / 2);
		GradientDrawable buttonBackground = new GradientDrawable();
		buttonBackground.setColor(Color.parseColor("#1E88E5"));
		buttonBackground.setCornerRadius(4 * density);
		detailButton.setBackgroundDrawable(buttonBackground);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = padding;
		addView(detailButton, params);
		detailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationListener != null && locationItem != null) {
					navigationListener.onNavigationClick(locationItem);
				}
			}
		});
	}

	public void setNavigationOnclick(NavigationListener listener) {
		navigationListener = listener;
	}

	public void setContent(LocationItem item) {
		locationItem = item;
		titleView.setText(item.getTitle());
	}
}
