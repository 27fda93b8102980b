package com.draroren.pm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框：居中的进度圈和一行提示文字
 */
public class WaitDialog extends Dialog {

	private TextView waitText;

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public WaitDialog(Context context, String message) {
		this(context, android.R.style.Theme_Translucent_NoTitleBar);
		setWaitText(message);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CC000000"));
		background.setCornerRadius(8 * density);
		box.setBackgroundDrawable(background);

		ProgressBar progressBar = new ProgressBar(context);
		box.addView(progressBar);

		waitText = new TextView(context);
		waitText.setTextColor(Color.WHITE);
		waitText.setTextSize(14);
		waitText.setPadding(0, padding / 2, 0, 0);
		waitText.setVisibility(View.GONE);
		box.addView(waitText);

		FrameLayout root = new FrameLayout(context);
		root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setCanceledOnTouchOutside(false);
	}

	/** 设置提示文字，空时只显示进度圈 */
	public void setWaitText(String text) {
		waitText.setText(text);
		waitText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
