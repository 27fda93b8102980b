/*
 * Displays a swipeable gallery of the image URLs carried by a ProjectDetail in the host activity's
 * "entity" intent extra, with an "n/total" position label and a back button. onActivityCreated
 * fixes the order: read the extra, find the views, attach the switch listener, then wrap each URL
 * in a ViewFlowEntity and hand the list to setupViewFlow. The switch listener and showImages share
 * viewFlowEntities, whose size is the total shown in the label.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProjectDetail;
import com.draroren.pm.core.entity.ViewFlowEntity;
import com.draroren.pm.ui.widget.ViewFlow;
import com.draroren.pm.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类名：ImageDetailFragment
 * @描述：图片展示Fragment
 */
@SuppressLint("ValidFragment")
public class ImageDetailFragment extends BaseFragment {

    private ProjectDetail imageEntity;
    private ViewFlow viewFlow;
    private TextView indexText;
    private int currentIndex;
    private List<ViewFlowEntity> viewFlowEntities = new ArrayList<ViewFlowEntity>();
    private LinearLayout leftButton;

    public ImageDetailFragment() {
    }

    public ImageDetailFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.image_headimage_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntent();
        initView();
        setSwitchListener();
        showImages();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requires the extra: the log line dereferences imageEntity and its image list, so a missing
     * "entity" throws here, before the null check in showImages is reached.
     */
    public void getIntent() {
        imageEntity = (ProjectDetail) activity.getIntent().getSerializableExtra(
                "entity");
        AppLogger.i(imageEntity.getImageList().size() + "");
    }

    public void initView() {
        View root = getView();
        leftButton = (LinearLayout) root.findViewById(R.id.image_left_btn);
        viewFlow = (ViewFlow) root.findViewById(R.id.viewflow);
        indexText = (TextView) root.findViewById(R.id.view_index);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                activity.finish();
            }
        });
    }

    private void setSwitchListener() {
        viewFlow.setOnViewSwitchListener(switchListener);
    }

    private void showImages() {
        // Only a non-empty image list is passed to setupViewFlow; with no images the flow is never
        // set up.
        if (imageEntity != null && imageEntity.getImageList().size() > 0) {
            for (int i = 0; i < imageEntity.getImageList().size(); i++) {
                ViewFlowEntity viewFlowEntity = new ViewFlowEntity();
                viewFlowEntity.setImgUrl(imageEntity.getImageList().get(i));
                viewFlowEntities.add(viewFlowEntity);
            }
            setupViewFlow(viewFlowEntities, activity);
        }
        if (viewFlowEntities != null && viewFlowEntities.size() > 0) {}
    }

    ViewFlow.OnViewSwitchListener switchListener = new ViewFlow.OnViewSwitchListener() {
        @Override
        public void onSwitched(View view, int position) {
            if (viewFlowEntities.size() > 0) {
                // The modulo keeps the label in range when the ViewFlow reports a position past
                // the end of the list; with 3 images, position 4 gives index 1 and the label
                // "2/3".
                currentIndex = position % viewFlowEntities.size();
            } else {
                currentIndex = 0;
            }
            indexText.setText((currentIndex + 1) + "/"
                    + viewFlowEntities.size());
            if (viewFlowEntities.size() > 0) {
                viewFlowEntities.get(currentIndex).getSummary();
            }
        }
    };
}
