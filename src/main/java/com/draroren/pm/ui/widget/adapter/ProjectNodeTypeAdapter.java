/*
 * Lists Attachment items as selectable labels, each showing the item's name. Checked items use the
 * node_check background with white text and the rest use node_normal with title_bg text. Items
 * come from the inherited items field, and count and lookup treat a null list as empty.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;

public class ProjectNodeTypeAdapter extends BaseListAdapter<Attachment> {

	private Context context;

	public ProjectNodeTypeAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return items != null ? items.get(pos) : null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, and both styling
		// branches set background and text colour.
		final Attachment data = items.get(position);

		View view = LayoutInflater.from(context).inflate(R.layout.project_node_item_type_list, null);
		TextView textTextView = (TextView) view.findViewById(R.id.project_node_item_type_list_txt);
        textTextView.setText(data.getName());
        if(data.isCheck()){
            textTextView.setBackgroundResource(R.drawable.node_check);
            textTextView.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            textTextView.setBackgroundResource(R.drawable.node_normal);
            textTextView.setTextColor(context.getResources().getColor(R.color.title_bg));
        }
		return view;
	}

}
