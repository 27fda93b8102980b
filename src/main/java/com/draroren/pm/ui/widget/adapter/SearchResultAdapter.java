/*
 * Shows search results as approvers, each row with name, phone and department, and reports a tap
 * on a row to a CallTelListener given through setInterface. It keeps its own list in entities, set
 * by the constructor or by setAppList, and counts and binds from that list rather than from the
 * inherited items. Views are looked up through ViewHolder.get on the row view. The listener has to
 * be set before any row is tapped, because the click handler calls it directly.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.utils.StringUtils;
import com.draroren.pm.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseListAdapter<Approver> {
  /**
   * The list actually shown; the constructor replaces this empty default with whatever it is
   * passed, null included.
   */
  private List<Approver> entities = new ArrayList<>();
  private Context context;
  private CallTelListener callTelListener;

  public SearchResultAdapter(Context context, List<Approver> data) {
    super(context);
    // A null list gives zero rows until setAppList receives one.
    entities = data;
    this.context = context;
  }

  @Override public int getCount() {
    return entities == null ? 0 : entities.size();
  }

  @Override public Object getItem(int i) {
    return entities == null ? null : entities.get(i);
  }

  @Override public long getItemId(int i) {
    return i;
  }

  @Override public View getView(final int i, View view, ViewGroup viewGroup) {
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.search_detail_item, null);
    }
    final Approver approver = entities.get(i);
    RelativeLayout relativeLayout =
        (RelativeLayout) ViewHolder.get(view, R.id.search_detail_item_layout);
    TextView tvName = (TextView) ViewHolder.get(view, R.id.search_list_item_name);
    TextView tvPhone = (TextView) ViewHolder.get(view, R.id.search_list_item_phone);
    TextView tvDepartment = (TextView) ViewHolder.get(view, R.id.search_list_item_department);
    // A field shows its value when non-empty per StringUtils.isEmpty, and is cleared otherwise.
    if (!StringUtils.isEmpty(approver.getUserName())) {
      tvName.setText(approver.getUserName());
    } else {
      tvName.setText("");
    }
    if (!StringUtils.isEmpty(approver.getTel())) {
      tvPhone.setText(approver.getTel());
    } else {
      tvPhone.setText("");
    }
    if (!StringUtils.isEmpty(approver.getGroupName())) {
      tvDepartment.setText(approver.getGroupName());
    } else {
      tvDepartment.setText("");
    }
    // A new listener is attached on each bind and captures this row's approver, so a recycled row
    // reports the item it shows now.
    relativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        callTelListener.callTel(approver);
      }
    });
    return view;
  }

  public void setAppList(List<Approver> mData) {
    // Only swaps the reference; the list redraws with the new data only after a refresh such as
    // notifyDataSetChanged.
    this.entities = mData;
  }

  public void setInterface(CallTelListener callTelListener) {
    this.callTelListener = callTelListener;
  }

  /**
   * Callback for a row tap, which receives the approver bound to that row.
   */
  public interface CallTelListener {
    void callTel(Approver approver);
  }
}
