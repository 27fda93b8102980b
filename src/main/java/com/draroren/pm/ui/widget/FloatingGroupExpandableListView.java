package com.draroren.pm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题悬浮的ExpandableListView：列表顶部始终画出当前所在分组的标题，
 * 下一个分组的标题上来时把它顶上去；点击悬浮标题展开/收起该组。
 * 每次画出悬浮标题前回调 OnScrollFloatingGroupListener，可改变它的样式。
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

	/** 悬浮标题的回调：floatingGroupView 为悬浮的标题，groupPosition 为其分组位置 */
	public interface OnScrollFloatingGroupListener {
		void onScrollFloatingGroupListener(View floatingGroupView, int groupPosition);
	}

	private ExpandableListAdapter adapter;
	private OnScrollFloatingGroupListener floatingGroupListener;
	private View floatingGroupView;
	private int floatingGroupPosition = -1;
	/** 悬浮标题的上边位置（被下一组顶起时为负） */
	private int floatingTop;
	private final int touchSlop;
	private boolean tapOnFloatingGroup;
	private float downY;

	public FloatingGroupExpandableListView(Context context) {
		this(context, null);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
		floatingGroupView = null;
		floatingGroupPosition = -1;
	}

	public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
		floatingGroupListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updateFloatingGroup();
		if (floatingGroupView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + floatingTop);
			floatingGroupView.draw(canvas);
			canvas.restore();
		}
	}

	private void updateFloatingGroup() {
		int first = getFirstVisiblePosition();
		int group = adapter == null || getChildCount() == 0 ? -1
				: getPackedPositionGroup(getExpandableListPosition(first));
		if (group < 0 || group >= adapter.getGroupCount()) {
			floatingGroupView = null;
			floatingGroupPosition = -1;
			return;
		}
		View convertView = group == floatingGroupPosition ? floatingGroupView : null;
		floatingGroupView = adapter.getGroupView(group, isGroupExpanded(group), convertView, this);
		floatingGroupPosition = group;
		if (floatingGroupListener != null) {
			floatingGroupListener.onScrollFloatingGroupListener(floatingGroupView, group);
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		floatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = floatingGroupView.getMeasuredHeight();
		floatingGroupView.layout(0, 0, width, height);

		// 下一组的标题在可见范围内并碰到悬浮标题时，把悬浮标题顶上去
		floatingTop = 0;
		if (group + 1 < adapter.getGroupCount()) {
			int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
			View next = getChildAt(nextFlat - first);
			if (next != null && next.getTop() - getPaddingTop() < height) {
				floatingTop = next.getTop() - getPaddingTop() - height;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean onFloating = floatingGroupView != null
				&& ev.getY() >= getPaddingTop() + floatingTop
				&& ev.getY() < getPaddingTop() + floatingTop + floatingGroupView.getHeight();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tapOnFloatingGroup = onFloating;
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				tapOnFloatingGroup = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapOnFloatingGroup && onFloating) {
				tapOnFloatingGroup = false;
				int group = floatingGroupPosition;
				// 取消列表自己的点击，改为展开/收起悬浮的分组
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				if (isGroupExpanded(group)) {
					collapseGroup(group);
					setSelectedGroup(group);
				} else {
					expandGroup(group);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
