/*
 * Feeds an endlessly scrolling image carousel. getCount reports Integer.MAX_VALUE, and getView
 * maps any position onto the real list by taking it modulo the list size. Each page loads its
 * entity's image through the inherited loadPlaceholderImage. Each page also gets a click handler
 * that reports the wrapped index to the ImageClickListener set through setImageOnclickListener.
 * With a null or empty list, pages are still produced but get no image and ignore taps.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ViewFlowEntity;
import com.draroren.pm.utils.Logger;
import com.draroren.pm.utils.ViewHolder;

public class ViewFlowAdapter extends BaseListAdapter<ViewFlowEntity> {

    private Context context;
    private ImageClickListener imageClickListener;// 图片点击监听

    public ViewFlowAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is fixed whatever the data, so positions never run out; the real size matters
        // only inside getView.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw position, not an entity, so a caller has to wrap it to find the entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewFlowEntity data = null;
        if (items != null && items.size() > 0) {
            // With 3 items, position 7 maps to 7 % 3 = 1, the second entity.
            data = items.get(position % items.size());
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_flow_item, null);
        }
        ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.view_flow_img);
        if (items != null && items.size() > 0) {
            // Logs the image path after a fixed host prefix, while the loader below receives the
            // path as stored.
            Logger.i("http://pm.example" + data.getImgUrl());
            loadPlaceholderImage(data.getImgUrl(), imageView);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is read at tap time, so the index reflects the list as it is when
                // tapped, not when the page was bound.
                if (items == null || items.size() == 0) return;
                int p = position % items.size();
                // Reports the wrapped index: position 10 with 4 items reports 2.
                imageClickListener.subImageOnclick(p);
            }
        });
        return convertView;
    }

    public void setImageOnclickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public interface ImageClickListener {
        void subImageOnclick(int position);
    }
}
