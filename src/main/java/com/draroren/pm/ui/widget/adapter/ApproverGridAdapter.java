/*
 * Fills a grid of approvers in which each cell holds a name, a "next" marker and an "add" marker,
 * and the approver's type code decides which of them show. Type "1" shows only the add marker,
 * type "2" shows the name without the next marker, and any other type shows both the name and the
 * next marker. The constructor reads the display metrics of the default display once, and dipToPx
 * uses them for unit conversion. That read casts the context to Activity, so the adapter has to be
 * built with an Activity.
 */
package com.draroren.pm.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;

public class ApproverGridAdapter extends BaseListAdapter<Approver> {
    private Context context;
    /**
     * Filled once in the constructor, and read by dipToPx for the screen density.
     */
    private DisplayMetrics displayMetrics;

    public ApproverGridAdapter(Context context) {
        super(context);
        this.context = context;
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.approver_grid_item_layout, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.approver_grid_item_layout_name);
        TextView next = (TextView) view.findViewById(R.id.approver_grid_item_layout_next);
        TextView add = (TextView) view.findViewById(R.id.approver_grid_item_layout_add);
        // The name is set even for type "1" cells, where the branch below then hides it.
        textView.setText(items.get(i).getUserName());
        // Every branch sets all three visibilities, so a recycled cell never keeps the layout of
        // the item it showed before.
        if ("1".equals(items.get(i).getType())) {// 添加
            textView.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
        } else if ("2".equals(items.get(i).getType())) {// 最后一个
            textView.setVisibility(View.VISIBLE);
            next.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        } else {// 默认
            textView.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
        }
        return view;
    }

    public int dipToPx(int dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3 dip gives
        // 4.5 + 0.5 = 5.0, so 5, and 10 dip gives 15.5, cast to 15.
        return (int) (dip * displayMetrics.density + 0.5f);
    }
}
