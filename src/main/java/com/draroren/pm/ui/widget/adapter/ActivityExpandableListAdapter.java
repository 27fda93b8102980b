package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.utils.ViewHolder;

import java.util.List;

/**
 * 通讯录：按部门分组的人员（与 GroupUserAdapter 同样显示），点击人员交给 TelCallback
 *
 */
public class ActivityExpandableListAdapter extends GroupUserAdapter {

    private TelCallback telCallback;

    public interface TelCallback {
        public void callTel(Approver approver);
    }

    public ActivityExpandableListAdapter(final Context context, final List<Approver> groups) {
        super(context, groups);
    }

    public void setInterface(TelCallback telCallback) {
        this.telCallback = telCallback;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                             View convertView, final ViewGroup parent) {
        convertView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        final Approver child = getChild(groupPosition, childPosition);
        ViewHolder.get(convertView, R.id.project_activity_list_child_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telCallback.callTel(child);
            }
        });
        return convertView;
    }
}
