/*
 * Has the same row shape as the stage history list but binds ContactDetail items: label plus name
 * and phone, then summary, then a labelled update time, using the ids of its own item layout.
 * Recycled rows are reused, and all three texts are set on each bind, so no text from an earlier
 * item is left. A null inherited list gives zero rows.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ContactDetail;

public class ProjectStageProHistoryAdapter extends BaseListAdapter<ContactDetail> {
    private Context context;

    public ProjectStageProHistoryAdapter(Context context) {
        super(context);
        this.context = context;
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
            view = LayoutInflater.from(context).inflate(R.layout.project_stage_pro_history_list_item_layout, null);
        }
        TextView name = (TextView) view.findViewById(R.id.project_stage_pro_history_list_item_layout_name);
        TextView summary = (TextView) view.findViewById(R.id.project_stage_pro_history_list_item_layout_summary);
        TextView time = (TextView) view.findViewById(R.id.project_stage_pro_history_list_item_layout_time);
        // The label prefix and the four-space gap are part of the text itself, so a null name or
        // phone still shows the prefix and renders as "null".
        name.setText("负责人：" + items.get(i).getName() + "    " + items.get(i).getPhone());
        summary.setText(items.get(i).getSummary());
        time.setText("更新时间：" + items.get(i).getTime());
        return view;
    }
}
