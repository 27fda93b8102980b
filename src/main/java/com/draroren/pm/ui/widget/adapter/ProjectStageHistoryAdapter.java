/*
 * Shows history entries for a project stage, one Contact per row. Each row has a labelled line
 * with the person's name and phone separated by four spaces, a summary, and a labelled update
 * time. A row is inflated only when no recycled view is given, and all three texts are rewritten
 * on every bind. A null inherited list gives zero rows.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Contact;

public class ProjectStageHistoryAdapter extends BaseListAdapter<Contact> {

    private Context context;

    public ProjectStageHistoryAdapter(Context context) {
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
            view = LayoutInflater.from(context).inflate(R.layout.project_stage_history_list_item_layout, null);
        }
        TextView name = (TextView) view.findViewById(R.id.project_stage_history_list_item_layout_name);
        TextView summary = (TextView) view.findViewById(R.id.project_stage_history_list_item_layout_summary);
        TextView time = (TextView) view.findViewById(R.id.project_stage_history_list_item_layout_time);
        // String concatenation turns a null name or phone into the text "null" after the fixed
        // label.
        name.setText("负责人：" + items.get(i).getName() + "    " + items.get(i).getPhone());
        summary.setText(items.get(i).getSummary());
        time.setText("更新时间：" + items.get(i).getTime());
        return view;
    }
}
