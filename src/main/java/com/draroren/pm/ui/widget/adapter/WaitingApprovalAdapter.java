/*
 * Lists report items awaiting approval. Each row shows the main image through the inherited
 * loadPlaceholderImage, a title, a labelled initiator, a labelled creation time, and a "new"
 * marker. The initiator and the time pass through isNullStr, so empty values show a fixed
 * placeholder after their label rather than blank text. A row is inflated only when no recycled
 * view is given.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ReportItem;
import com.draroren.pm.utils.StringUtils;

public class WaitingApprovalAdapter extends BaseListAdapter<ReportItem> {
    private Context context;

    public WaitingApprovalAdapter(Context context) {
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
            view = LayoutInflater.from(context).inflate(R.layout.waiting_approval_item_layout, null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.waiting_approval_item_layout_img);
        TextView title = (TextView) view.findViewById(R.id.waiting_approval_item_layout_title);
        TextView people = (TextView) view.findViewById(R.id.waiting_approval_item_layout_people);
        TextView time = (TextView) view.findViewById(R.id.waiting_approval_item_layout_time);
        TextView mew = (TextView) view.findViewById(R.id.waiting_approval_item_layout_new);
        loadPlaceholderImage(items.get(i).getMain_img_url(),imageView);
        title.setText(items.get(i).getTitle());
        people.setText("发起人：" + isNullStr(items.get(i).getReporter()));
        time.setText("发起时间：" + isNullStr(items.get(i).getCreate_time()));
        // equals is called on the literal, so a null is_new counts as not new; both branches set
        // visibility, so a reused row never keeps the previous item's marker.
        if ("1".equals(items.get(i).getIs_new())) {
            mew.setVisibility(View.VISIBLE);
        } else {
            mew.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Null or empty strings by StringUtils.isEmpty become the placeholder, and all others pass
     * through unchanged.
     */
    public String isNullStr(String str) {
        return StringUtils.isEmpty(str) ? "暂无" : str;
    }
}
