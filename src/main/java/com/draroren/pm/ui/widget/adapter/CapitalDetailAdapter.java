package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.CostRecord;
import com.draroren.pm.utils.StringUtils;

/**
 * 资金明细：一笔收入或支出
 * 
 * 
 */
public class CapitalDetailAdapter extends BaseListAdapter<CostRecord> {
	private Context context;

	public CapitalDetailAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.capital_detail_list_item, null);
		}
		TextView remark = (TextView) convertView.findViewById(R.id.capital_detail_list_item_remark);
		TextView time = (TextView) convertView.findViewById(R.id.capital_detail_list_item_time);
		TextView income = (TextView) convertView.findViewById(R.id.capital_detail_list_item_income);
		TextView pay = (TextView) convertView.findViewById(R.id.capital_detail_list_item_pay);
		CostRecord record = items.get(position);
		remark.setText(isNullStr(record.getRemark()));
		time.setText(isNullStr(record.getCreate_time()));
		income.setText("收入：" + isNullStr(record.getIncome()));
		pay.setText("支出：" + isNullStr(record.getPay()));
		return convertView;
	}

	public String isNullStr(String str) {
		return StringUtils.isEmpty(str) ? "暂无" : str;
	}
}
