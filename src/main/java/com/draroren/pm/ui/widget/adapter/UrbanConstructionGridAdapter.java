/*
 * Fills a grid of categories, each cell with an image, a name line and a summary line. The image
 * gets the category's color as its background, and its icon is loaded through the inherited
 * loadDefaultImage. Both text views are set from the category name. A cell is inflated only when
 * no recycled view is offered.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Category;

public class UrbanConstructionGridAdapter extends BaseListAdapter<Category> {

    private Context context;

    public UrbanConstructionGridAdapter(Context context) {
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
            view = LayoutInflater.from(context).inflate(R.layout.urban_construction_grid_item_layout, null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.urban_construction_grid_item_layout_img);
        TextView name = (TextView) view.findViewById(R.id.urban_construction_grid_item_layout_name);
        TextView summary = (TextView) view.findViewById(R.id.urban_construction_grid_item_layout_summary);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on a string it cannot parse.
        imageView.setBackgroundColor(Color.parseColor(items.get(i).getColor()));
        loadDefaultImage(items.get(i).getIcon(),imageView);
        name.setText(items.get(i).getName());
        summary.setText(items.get(i).getName());
        return view;
    }
}
