/*
 * Lists attachments by name, one text row each. Every bind inflates a fresh row and ignores
 * convertView, so nothing carries over between rows. A null inherited list reports zero rows.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;

public class TypeAdapter extends BaseListAdapter<Attachment> {

  private Context context;

  public TypeAdapter(Context context) {
    super(context);
    this.context = context;
  }

  @Override public int getCount() {
    return items != null ? items.size() : 0;
  }

  @Override public Object getItem(int position) {
    return items != null ? items.get(position) : null;
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    Attachment data = items.get(position);
    // A fresh inflate on each call keeps rows independent of recycling, at the cost of one
    // inflation per bind.
    View view = LayoutInflater.from(context).inflate(R.layout.item_type_list, null);
    TextView textView = (TextView) view.findViewById(R.id.txt);
    textView.setText(data.getName());
    return view;
  }
}
