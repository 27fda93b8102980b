/*
 * Wraps another ExpandableListAdapter and forwards every data, id, view and observer call to it,
 * while keeping its own record of which groups are expanded. Three paths write to that record:
 * getGroupView stores the isExpanded flag it receives, and onGroupExpanded and onGroupCollapsed
 * store true or false before they forward the call. isGroupExpanded reads the record, and a
 * position never written reads as collapsed. Before a recycled group view goes back to the wrapped
 * adapter, getGroupView makes it visible again if a resource-id tag marks its visibility as
 * changed, and then clears that tag.
 */
package com.draroren.pm.ui.widget.adapter;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

import com.draroren.pm.R;

public class ExpandableListAdapterWrapper extends BaseExpandableListAdapter{

    /**
     * Target of every forwarded call; no method checks it for null, so it must be set.
     */
    private final ExpandableListAdapter wrappedAdapter;
    /**
     * Maps a group position to the last expanded state recorded for it.
     */
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    public ExpandableListAdapterWrapper(ExpandableListAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // Observers attach to the wrapped adapter, so data change notifications reach the list
        // from there.
        wrappedAdapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        wrappedAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public int getGroupCount() {
        return wrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        // Restore the visibility of a recycled group view that was marked as changed
        if (view != null) {
            // The tag is keyed by a resource id so it does not clash with the view's plain tag,
            // and only a Boolean true triggers the reset.
            Object changedVisibility = view.getTag(R.id.fgelv_tag_changed_visibility);
            if (changedVisibility instanceof Boolean && (Boolean) changedVisibility) {
                view.setVisibility(View.VISIBLE);
            }
            // Cleared on every reuse, marked or not, so one mark resets a view at most once.
            view.setTag(R.id.fgelv_tag_changed_visibility, null);
        }

        // Recorded before delegating, so the record matches the state the list last drew for this
        // position.
        expandedGroups.put(groupPosition, isExpanded);
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, view, viewGroup);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, view, viewGroup);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Stored before forwarding, so the record is already updated when the wrapped adapter
        // reacts.
        expandedGroups.put(groupPosition, true);
        wrappedAdapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        expandedGroups.put(groupPosition, false);
        wrappedAdapter.onGroupCollapsed(groupPosition);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return wrappedAdapter.getCombinedGroupId(groupId);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return wrappedAdapter.getCombinedChildId(groupId, childId);
    }

    /**
     * Returns whether the group is expanded.
     *
     * @param groupPosition the group number identifying the position in the list.
     * @return true if the group at the given position is expanded, false otherwise.
     */
    public boolean isGroupExpanded(int groupPosition) {
        // A position with no entry reads as false, so it counts as collapsed.
        final Boolean isExpanded = expandedGroups.get(groupPosition);
        return isExpanded != null ? isExpanded : false;
    }
}
