/*
 * Binds a list of AccountBalance entries to list rows, one row per entry: the year as a title,
 * then income, expenditure and balance text taken from the entry's getters. The entries come from
 * the inherited items field, and a null list reports zero rows. A row is inflated only when no
 * recycled view is offered, and its four text views are found and filled again on every bind.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.AccountBalance;
import com.draroren.pm.utils.StringUtils;

public class AnnualSummaryAdapter extends BaseListAdapter<AccountBalance> {
    private Context context;

    public AnnualSummaryAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an id follows the slot, not the entry, when the
        // list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with no parent, so the root layout parameters of the item layout are not
            // resolved against the list at this point.
            view = LayoutInflater.from(context).inflate(R.layout.annual_summary_list_item_layout, null);
        }
        TextView title = (TextView) view.findViewById(R.id.annual_summary_list_item_layout_title);
        TextView income = (TextView) view.findViewById(R.id.annual_summary_list_item_layout_income);
        TextView expenditure = (TextView) view.findViewById(R.id.annual_summary_list_item_layout_expenditure);
        TextView projectBalance = (TextView) view.findViewById(R.id.annual_summary_list_item_layout_project_balance);
        title.setText(items.get(i).getYear());
        income.setText(items.get(i).getIncome_count());
        expenditure.setText(items.get(i).getPay_count());
        projectBalance.setText(items.get(i).getBalance());
        return view;
    }

    /**
     * Returns a fixed placeholder text when the input is null or empty by StringUtils.isEmpty, and
     * otherwise returns the string itself.
     */
    public String isNullStr(String str) {
        return StringUtils.isEmpty(str) ? "暂无" : str;
    }
}
