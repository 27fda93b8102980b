/*
 * Lets the user change the status of one task node and submit it with a remark. The project id,
 * item id and current status id come from the launching intent. A fixed list of six statuses is
 * built, the entry matching the current id is pre-checked, and tapping a grid cell moves the
 * single check to that entry. Submitting posts the user, project, item, chosen status and trimmed
 * remark; when the reply parses, the fragment sets result code 2018 on the host activity and
 * finishes it.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.adapter.ProjectNodeTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MineTaskChangeStatusFragment extends BaseFragment
        implements AdapterView.OnItemClickListener
{
    private TextView submitButton;
    private GridForScroll statusGrid;
    private TextView statusText;
    private EditText remarkEdit;

    /**
     * Six fixed entries with ids "1" to "6"; after initView or onItemClick, at most one of them
     * has check set.
     */
    private ArrayList<Attachment> statusList;
    /**
     * The status that submitStatus sends; it is set only when status_id matches an entry or a grid
     * cell is tapped.
     */
    private Attachment selectedStatus;
    private ProjectNodeTypeAdapter statusAdapter;
    private String projectId;
    private String projectItemId;
    private String statusId;

    public MineTaskChangeStatusFragment()
    {

    }
    public MineTaskChangeStatusFragment(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(R.layout.mine_task_change_status_layout,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The extras are read from the host activity's intent, so that activity must be started
        // with project_id, project_item_id and status_id.
        projectId = activity.getIntent().getStringExtra("project_id");
        projectItemId = activity.getIntent().getStringExtra("project_item_id");
        statusId = activity.getIntent().getStringExtra("status_id");
        setTitle("更改节点状态");
        // initStatusList must run before initView, which walks statusList to pre-check the current
        // status.
        initStatusList();
        initView();
        setLeftBtnVisible();
        setListener();
    }

    @Override
    public void rightBtnOnclick()
    {
        super.rightBtnOnclick();

    }

    public void initView()
    {
        View view = getView();
        submitButton = (TextView)view.findViewById(R.id.mine_task_change_status_layout_btn);
        statusText = (TextView)view.findViewById(R.id.mine_task_change_status_layout_status);
        remarkEdit = (EditText)view.findViewById(R.id.mine_task_change_status_layout_node_remark);
        statusGrid = (GridForScroll)view.findViewById(R.id.mine_task_change_status_layout_grid);
        statusAdapter = new ProjectNodeTypeAdapter(activity);
        statusGrid.setAdapter(statusAdapter);
        // 选中与当前状态一致的选项
        for(int i=0;i<statusList.size();i++)
        {
            if(statusId.equals(statusList.get(i).getId()))
            {
                statusList.get(i).setCheck(true);
                selectedStatus = statusList.get(i);
                statusText.setText("当前状态："+selectedStatus.getName());
            }
        }
        statusAdapter.setList(statusList);
    }

    public void setListener()
    {
        statusGrid.setOnItemClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.mine_task_change_status_layout_btn:
                submitStatus();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemClick(parent, view, position, id);
        // Clears every check first so that only the tapped entry stays checked.
        for(int i=0;i<statusList.size();i++)
        {
            statusList.get(i).setCheck(false);
        }
        // The adapter's item id is used as the list index, so it must equal the cell's position;
        // for example, the fourth cell must report id 3.
        statusList.get((int)id).setCheck(true);
        selectedStatus = statusList.get((int)id);
        statusText.setText("当前状态："+selectedStatus.getName());
        // The list is handed back to the adapter so the grid shows the new check.
        statusAdapter.setList(statusList);
    }


    private void initStatusList()
    {
        // The insertion order here fixes both the grid order and the ids; a status_id outside "1"
        // to "6" leaves nothing pre-checked.
        statusList = new ArrayList<>();
        Attachment ac1 = new Attachment();
        ac1.setId("1");
        ac1.setName("未开始");
        ac1.setCheck(false);
        statusList.add(ac1);

        Attachment ac2 = new Attachment();
        ac2.setId("2");
        ac2.setName("正在进行");
        ac2.setCheck(false);
        statusList.add(ac2);

        Attachment ac3 = new Attachment();
        ac3.setId("3");
        ac3.setName("延期");
        ac3.setCheck(false);
        statusList.add(ac3);

        Attachment ac4 = new Attachment();
        ac4.setId("4");
        ac4.setName("已完成");
        ac4.setCheck(false);
        statusList.add(ac4);

        Attachment ac5 = new Attachment();
        ac5.setId("5");
        ac5.setName("程序缺失");
        ac5.setCheck(false);
        statusList.add(ac5);

        Attachment ac6 = new Attachment();
        ac6.setId("6");
        ac6.setName("不需进行");
        ac6.setCheck(false);
        statusList.add(ac6);
    }
    private void submitStatus()
    {
        hideKeyboard(activity);
        Map<String,Object> fields  = new HashMap<>();
        fields.put("user_id",getUser(activity).getUserId());
        fields.put("project_id",projectId);
        fields.put("project_item_id",projectItemId);
        // selectedStatus must be set by this point; it stays null when status_id matched no entry
        // and no cell was tapped.
        fields.put("project_item_status",selectedStatus.getId());
        // The remark is trimmed, so "  done " is sent as "done"; an empty remark is sent as an
        // empty string.
        fields.put("remarks",remarkEdit.getText().toString().trim());
        new StatusUpdateRequest(activity, getResources().getString(R.string.please_wait_a_latter),true,true).getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/ItemInfo/updateStatus",fields);
    }

    private class StatusUpdateRequest extends ApiRequest<String>
    {

        public StatusUpdateRequest(Activity activity, String waitText, boolean showWaitDialog, boolean shouldCache)
        {
            super(activity, waitText, showWaitDialog, shouldCache);
        }

        @Override
        public String parJson(JSONObject json)
        {
            String info = null;
            try
            {
                // A reply counts as parsed when it has a top-level "info" string; the content of
                // that string is not checked.
                info = json.getString("info");
            } catch (JSONException e)
            {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");

            }
            return info;
        }

        @Override
        public void onSuccess(String result)
        {
            if(lastError == null&&result!=null)
            {
                MineTaskChangeStatusFragment.this.showToast("更新成功",activity);
                // Result code 2018, with an intent naming MineTaskEditDetailActivity, is returned
                // to the caller before this activity closes.
                Intent i = new Intent(activity,MineTaskEditDetailActivity.class);
                activity.setResult(2018,i);
                activity.finish();
            }
        }

        @Override
        public void onFailed(final VolleyError error)
        {
            MineTaskChangeStatusFragment.this.showToast(error.getMessage(), activity);
        }
    }

}
