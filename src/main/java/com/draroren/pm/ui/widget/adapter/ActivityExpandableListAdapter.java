package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.utils.StringUtils;
import com.draroren.pm.utils.ViewHolder;

import java.util.List;

/**
 * 通讯录：按部门分组的人员，点击人员交给 TelCallback
 *
 */
public class ActivityExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<Approver> groups;
    private TelCallback telCallback;

    public interface TelCallback {
        public void callTel(Approver approver);
    }

    public ActivityExpandableListAdapter(final Context context, final List<Approver> groups) {
        this.groups = groups;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setInterface(TelCallback telCallback) {
        this.telCallback = telCallback;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Approver getGroup(final int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
            final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_list_group_item, parent, false);
        }
        final Approver group = groups.get(groupPosition);
        final TextView groupText = (TextView) convertView
                .findViewById(R.id.activity_list_group_item_text);
        groupText.setText(group.getGroupName());
        final ImageView expandedImage = (ImageView) convertView
                .findViewById(R.id.activity_list_group_expanded_image);
        expandedImage.setImageResource(isExpanded ? R.mipmap.minus : R.mipmap.plus);
        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return groups.get(groupPosition).getGroupUsers().size();
    }

    @Override
    public Approver getChild(final int groupPosition, final int childPosition) {
        return groups.get(groupPosition).getGroupUsers().get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                             View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.project_activity_list_child_item, parent, false);
        }
        final Approver child = groups.get(groupPosition).getGroupUsers().get(childPosition);
        final TextView title = (TextView) ViewHolder.get(
                convertView, R.id.project_activity_list_child_item_title);
        final LinearLayout userLayout = (LinearLayout) ViewHolder.get(
                convertView, R.id.project_activity_list_child_item_layout);
        final TextView name = (TextView) ViewHolder.get(
                convertView, R.id.project_activity_list_child_item_name);
        final TextView phone = (TextView) ViewHolder.get(
                convertView, R.id.project_activity_list_child_item_phone);
        title.setText(StringUtils.isEmpty(child.getTitle()) ? "" : child.getTitle());
        name.setText(StringUtils.isEmpty(child.getUserName()) ? "暂无" : child.getUserName());
        phone.setText(StringUtils.isEmpty(child.getTel()) ? "" : child.getTel());
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telCallback.callTel(child);
            }
        });
        return convertView;
    }
}
