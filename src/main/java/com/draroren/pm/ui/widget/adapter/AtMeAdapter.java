/*
 * Lists work items as rows, each with a title, a time, an icon and a content line that depend on
 * the item's type code. Type "2" sets one icon and shows only the name in color. Type "1" sets
 * another icon and shows the colored name followed by the summary. The content is built as an HTML
 * font span and parsed with Html.fromHtml, so only the name takes the color.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.WorkItem;

public class AtMeAdapter extends BaseListAdapter<WorkItem> {
    private Context context;

    public AtMeAdapter(Context context) {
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.at_me_list_item_layout, null);
        }
        TextView title = (TextView) view.findViewById(R.id.at_me_list_item_layout_title);
        ImageView imageView = (ImageView) view.findViewById(R.id.at_me_list_item_layout_img);
        TextView content = (TextView) view.findViewById(R.id.at_me_list_item_layout_content);
        TextView time = (TextView) view.findViewById(R.id.at_me_list_item_layout_time);
        title.setText(items.get(i).getTitle());
        time.setText(items.get(i).getTime());
        // For any other type code the icon and content are not touched, so they keep whatever the
        // inflated or recycled view already held.
        if ("2".equals(items.get(i).getType())) {//赞
            imageView.setBackgroundResource(R.mipmap.zan_img_check);
            content.setText(Html.fromHtml("<font color='#576B95'>" + items.get(i).getName() + "</font>"));
        } else if ("1".equals(items.get(i).getType())) {//评论
            imageView.setBackgroundResource(R.mipmap.pinglun);
            // The summary follows the closing font tag, so it renders in the view's default text
            // color.
            content.setText(Html.fromHtml("<font color='#576B95'>" + items.get(i).getName() + "</font>" + items.get(i).getSummary()));
        }
        return view;
    }
}
