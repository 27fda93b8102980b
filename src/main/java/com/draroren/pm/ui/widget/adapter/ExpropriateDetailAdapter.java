/*
 * Renders each AreaSummary as a row with a title, an area sum, an optional floor area and a nested
 * list of its detail entries. A fresh ExpropriateDetailItemAdapter fills that nested list on every
 * bind. For rows titled 征收总量 or 累计完成量, and only when the inherited getDataChangePower() returns
 * "1", an update link opens UpdateExpropriationDetailItemActivity. The project id and name that
 * the link passes along come from the two setters, so they should be set before rows can be
 * clicked.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.AreaSummary;
import com.draroren.pm.ui.view.UpdateExpropriationDetailItemActivity;
import com.draroren.pm.ui.widget.ListViewForScroll;
import com.draroren.pm.utils.StringUtils;

/**
 * 征收详情
 * 
 * 
 */
public class ExpropriateDetailAdapter extends BaseListAdapter<AreaSummary> {
	private Context context;
	/**
	 * Sent as the "id" extra of the update screen; it stays null until setProjectId is called.
	 */
	private String projectId;
	private String projectName;
	public ExpropriateDetailAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before data arrives.
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		return null == items ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expropriate_detail_item_layout,null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.expropriate_detail_item_layout_title);
		ListViewForScroll list = (ListViewForScroll) convertView.findViewById(R.id.expropriate_detail_item_layout_list);
		// A new inner adapter is made on each bind, so a recycled row never shows the previous
		// row's detail entries.
		ExpropriateDetailItemAdapter adapter = new ExpropriateDetailItemAdapter(context);
		list.setAdapter(adapter);
		adapter.setList(items.get(position).getDetail());
		TextView area = (TextView) convertView.findViewById(R.id.expropriate_detail_item_layout_area);
		TextView floor_area = (TextView) convertView.findViewById(R.id.expropriate_detail_item_layout_floor_area);
		TextView update = (TextView) convertView.findViewById(R.id.expropriate_detail_item_layout_update);
		
		title.setText(items.get(position).getTitle());
		area.setText(items.get(position).getArea_sum());
		floor_area.setText(items.get(position).getFloor_area());
		// Both branches are needed because a recycled row may still carry the visibility that was
		// set for another item.
		if(StringUtils.isEmpty(items.get(position).getFloor_area())){
			floor_area.setVisibility(View.GONE);
		}else{
			floor_area.setVisibility(View.VISIBLE);
		}
		
		// The constant "1" and the two titles are the receivers of equals, so a null permission or
		// title just gives false.
		if("1".equals(getDataChangePower()) && ("征收总量".equals(items.get(position).getTitle()) || "累计完成量".equals(items.get(position).getTitle()))){
			update.setVisibility(View.VISIBLE);
		}else{
			update.setVisibility(View.GONE);
		}
		update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UpdateExpropriationDetailItemActivity.class);
				intent.putExtra("id", projectId);
				// The title is read at click time from the final position. The listener is
				// replaced on every bind, so a recycled row opens the update screen for the item
				// it now shows.
				intent.putExtra("type", items.get(position).getTitle());
				intent.putExtra("title", projectName);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	public String isNullStr(String str){
		if(StringUtils.isEmpty(str)){
			return "暂无";
		}
		return str;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
}
