package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.AccountBalance;
import com.draroren.pm.utils.StringUtils;

/**
 * 所属银行
 * 
 * 
 */
public class CapitalBankListAdapter extends BaseListAdapter<AccountBalance> {
	private Context context;

	public CapitalBankListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.capital_bank_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.capital_bank_list_item_name);
		TextView income = (TextView) convertView.findViewById(R.id.capital_bank_list_item_income);
		TextView pay = (TextView) convertView.findViewById(R.id.capital_bank_list_item_pay);
		TextView balance = (TextView) convertView.findViewById(R.id.capital_bank_list_item_balance);
		AccountBalance bank = items.get(position);
		name.setText(bank.getName());
		income.setText("收入：" + isNullStr(bank.getIncome_count()));
		pay.setText("支出：" + isNullStr(bank.getPay_count()));
		balance.setText("余额：" + isNullStr(bank.getBalance()));
		return convertView;
	}

	public String isNullStr(String str) {
		return StringUtils.isEmpty(str) ? "暂无" : str;
	}
}
