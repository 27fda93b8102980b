package com.draroren.pm.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 顶部拉下超过头部高度后松手开始刷新（onRefresh），底部上拉超过一段距离或点击底部开始加载（onLoadMore）；
 * 数据回来后调用 stopRefresh / stopLoadMore 复位。头部和底部不可点选，列表项的 id 即适配器中的位置。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新、加载的监听 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 同 IXListViewListener */
	public interface XListViewListener extends IXListViewListener {
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** 上拉多少像素（dp）松手即加载 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;

	private IXListViewListener listViewListener;
	private Scroller scroller;
	private int scrollBack;
	private float lastY = -1;
	private int totalItemCount;
	private int pullLoadMoreDelta;

	private LinearLayout headerView;
	private LinearLayout headerContent;
	private TextView headerHint;
	private ProgressBar headerProgress;
	private int headerContentHeight;
	private int headerState = STATE_NORMAL;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private LinearLayout footerView;
	private LinearLayout footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean footerAdded = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		scroller = new Scroller(context);
		super.setOnScrollListener(this);
		pullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);
		int padding = (int) (10 * density);

		// 头部：内容的高度随下拉变化（0 即收起；ListView 把表项高度 0 当作自适应，所以不能改外层），内容贴底
		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		headerContent.setPadding(padding, padding, padding, padding);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerContent.addView(headerProgress);
		headerHint = newHint(context, "下拉刷新", padding);
		headerContent.addView(headerHint);
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.BOTTOM);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);
		headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerContentHeight = headerContent.getMeasuredHeight();

		// 底部：上拉时底边距变大
		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(padding, padding, padding, padding);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerContent.addView(footerProgress);
		footerHint = newHint(context, "查看更多", padding);
		footerContent.addView(footerHint);
		footerView = new LinearLayout(context);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
	}

	private TextView newHint(Context context, String text, int padding) {
		TextView hint = new TextView(context);
		hint.setText(text);
		hint.setTextColor(Color.parseColor("#666666"));
		hint.setTextSize(14);
		hint.setPadding(padding, 0, 0, 0);
		return hint;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并且在头部之后
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否可以下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否可以上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			pullLoading = false;
			footerContent.setVisibility(View.GONE);
		} else {
			setFooterState(STATE_NORMAL);
			footerContent.setVisibility(View.VISIBLE);
		}
	}

	/** 停止刷新，头部收起 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 停止加载，底部复位 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	private void setHeaderState(int state) {
		if (state == headerState) {
			return;
		}
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			headerHint.setText("松开刷新数据");
		} else if (state == STATE_LOADING) {
			headerHint.setText("正在加载...");
		} else {
			headerHint.setText("下拉刷新");
		}
		headerState = state;
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			footerHint.setText("松开载入更多");
		} else if (state == STATE_LOADING) {
			footerHint.setText("正在加载...");
		} else {
			footerHint.setText("查看更多");
		}
	}

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return footerContent.getPaddingBottom();
	}

	private void setFooterBottomMargin(int margin) {
		int base = footerContent.getPaddingTop();
		footerContent.setPadding(footerContent.getPaddingLeft(), base, footerContent.getPaddingRight(),
				Math.max(base, margin));
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (enablePullRefresh && !pullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// 刷新中且没有完全拉出时不动
		if (pullRefreshing && height <= headerContentHeight) {
			return;
		}
		int finalHeight = pullRefreshing ? headerContentHeight : 0;
		scrollBack = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			setFooterState(margin - footerContent.getPaddingTop() > pullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		int base = footerContent.getPaddingTop();
		if (margin > base) {
			scrollBack = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, margin, 0, base - margin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
					&& (getFooterBottomMargin() > footerContent.getPaddingTop() || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerContentHeight) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == totalItemCount - 1) {
				if (enablePullLoad && getFooterBottomMargin() - footerContent.getPaddingTop() > pullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(scroller.getCurrY());
			} else {
				setFooterBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
	}
}
