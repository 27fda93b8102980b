/*
 * Feeds an expandable list with groups of Approver entries: each group row shows the group name
 * and a plus or minus marker, and each child row shows one member's title, name and phone. Groups
 * are the list handed to the constructor, and children are read from each group's getGroupUsers()
 * list, so every count, lookup and row binding indexes into that one shared list. Tapping a
 * child's phone area passes that member's phone string to the CallTelListener stored by
 * setInterface, which has to be set before the first such tap because the click handler calls it
 * directly.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.utils.StringUtils;
import com.draroren.pm.utils.ViewHolder;

import java.util.List;

/**
 * 按组显示关联人员表
 *
 */
public class GroupUserAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Built in the constructor: the default icon is shown while loading, for an empty URI and on
     * failure, with memory and disk caching and RGB_565 bitmaps.
     */
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Kept as the caller's own list reference, so changes the caller makes to it are what the next
     * count and row binding see.
     */
    private List<Approver> groups;

    /**
     * Child click handlers read the field at tap time, not at bind time, so a listener set after
     * rows are shown still receives their taps.
     */
    public void setInterface(CallTelListener callTelListener) {
        this.callTelListener = callTelListener;
    }

    CallTelListener callTelListener;



    /**
     * Receives the tapped member's getTel() value exactly as stored; the row builder does not
     * filter out an empty phone before passing it on.
     */
    public interface CallTelListener {
        public void callTel(String tel);
    }

    public GroupUserAdapter(final Context context, final List<Approver> groups) {
        this.groups = groups;
        this.context = context;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_icon)
                .showImageForEmptyUri(R.mipmap.default_icon).showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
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
        // Ids are plain positions and so move with list order, which is why hasStableIds reports
        // false.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
            final ViewGroup parent) {
        // A recycled row is reused when offered; both the text and the marker are set below, so
        // nothing from the row's previous group remains visible.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_list_group_item, parent, false);
        }

        final Approver group = groups.get(groupPosition);
        final TextView groupActivityItemText = (TextView)convertView
                .findViewById(R.id.activity_list_group_item_text);
        groupActivityItemText.setText(group.getGroupName());
        final ImageView groupExpandedImage = (ImageView)convertView
                .findViewById(R.id.activity_list_group_expanded_image);
        // Marker follows expansion state: minus while the group is open, plus while it is closed.
        groupExpandedImage.setImageResource(isExpanded ? R.mipmap.minus : R.mipmap.plus);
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
        // Child ids restart at 0 in every group, so the first member of each group has id 0.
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
            // Inflated against the parent without attaching, so the list can add it later with the
            // right layout params.
            convertView = inflater.inflate(R.layout.project_activity_list_child_item, parent, false);
        }
        final Approver child = groups.get(groupPosition).getGroupUsers().get(childPosition);


        final TextView title = ((TextView) ViewHolder.get(
                convertView, R.id.project_activity_list_child_item_title));
        final LinearLayout phoneLinearLayout = (LinearLayout) ViewHolder.get(
                convertView, R.id.project_activity_list_child_item_layout);
        final TextView project_activity_list_child_item_name = ((TextView) ViewHolder.get(
                convertView, R.id.project_activity_list_child_item_name));
        final TextView project_activity_list_child_item_phone = ((TextView) ViewHolder.get(
                convertView, R.id.project_activity_list_child_item_phone));
        // Clearing all three texts first matters because rows are recycled: a member with no title
        // or phone would otherwise keep the previous member's text.
        project_activity_list_child_item_name.setText("");
        project_activity_list_child_item_phone.setText("");
        title.setText("");

        if(!StringUtils.isEmpty(child.getTitle())){
            title.setText(child.getTitle());
        }

        // When StringUtils.isEmpty reports the name as empty, the placeholder "暂无" is shown
        // instead of a blank line.
        if(!StringUtils.isEmpty(child.getUserName())){
            project_activity_list_child_item_name.setText(child.getUserName());
        }else{
            project_activity_list_child_item_name.setText("暂无");
        }

        if(!StringUtils.isEmpty(child.getTel())){
            project_activity_list_child_item_phone.setText(child.getTel());
        }

        // A new listener replaces the previous one on every bind, so the captured child is always
        // the member this row now shows.
        phoneLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTelListener.callTel(child.getTel());
            }
        });
        return convertView;
    }
}
