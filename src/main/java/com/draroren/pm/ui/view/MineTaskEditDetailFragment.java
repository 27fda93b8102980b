/*
 * Shows one task node's details and lets the user change its status. On activity creation it reads
 * the project id, item id and title from the host intent, binds the views, asks the server for the
 * detail, and builds the fixed six-entry status list. DetailRequest stores the parsed
 * ProjectDetail in the shared detail field and fills the views from it. Tapping the update-status
 * text opens a picker, then a confirmation dialog, and then UpdateStatusRequest posts the chosen
 * id and relabels the status on success. Other rows open the change-history web page, a
 * status-change screen whose result triggers a reload, the problem report screens, or a phone
 * call.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;
import com.draroren.pm.core.entity.ProjectDetail;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.adapter.TypeAdapter;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MineTaskEditDetailFragment extends BaseFragment
{
    private String title;
    private String projectId;
    private String projectItemId;
    private ProjectDetail detail;
    private LinearLayout changeHistoryLayout;
    private LinearLayout changeStatusLayout;
    private TextView remarkText;
    private RelativeLayout responsibleTelLayout;
    private LinearLayout myReportLayout;
    private LinearLayout reportLayout;
    private TextView responsibleNameText;
    private TextView responsibleTelText;
    private TextView expectCompleteTimeText;
    private TextView startTimeText;
    private TextView numberDaysText;
    private TextView updateStatusText;
    private TextView statusText;
    /**
     * Set only by a pick in the status picker; the confirmation message and the success handler of
     * UpdateStatusRequest read its name.
     */
    private Attachment selectedStatus;
    /**
     * Holds the id that updateStatus sends. displayValues first sets it to the server's status,
     * and a pick in the picker then replaces it.
     */
    private String selectedStatusId;
    private ListView statusListView;
    private ArrayList<Attachment> statusList;

    public MineTaskEditDetailFragment()
    {

    }

    /**
     * The given activity is used for intents, dialogs, user lookup and requests. The no-argument
     * constructor leaves the inherited activity field unchanged.
     */
    public MineTaskEditDetailFragment(Activity activity)
    {
        this.activity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.mine_task_edit_detail_layout,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // All three extras may be absent. The two ids are then sent as null in the request
        // parameters and the history URL.
        projectId=activity.getIntent().getStringExtra("project_id");
        projectItemId=activity.getIntent().getStringExtra("project_item_id");
        title=activity.getIntent().getStringExtra("title");
        // A missing or empty title falls back to a fixed default title.
        if(StringUtils.isEmpty(title))
        {
            setTitle("详情");
        }
        else
        {
            setTitle(title);
        }
        initView();
        setLeftBtnVisible();
        loadDetail(true);
        setListener();
        // Builds statusList, which the picker needs. It runs here, before the user can tap
        // anything.
        initStatusList();
    }

    /**
     * Only delegates to the base class and adds no behaviour of its own.
     */
    @Override
    public void rightBtnOnclick()
    {
        super.rightBtnOnclick();
    }

    public void initView()
    {
        View view=getView();
        changeHistoryLayout=(LinearLayout)view.findViewById(R.id.mine_task_edit_detail_layout_node_change_history);
        changeStatusLayout=(LinearLayout)view.findViewById(R.id.mine_task_edit_detail_layout_change_status);
        remarkText=(TextView)view.findViewById(R.id.mine_task_edit_detail_layout_node_remark);
        myReportLayout=(LinearLayout)view.findViewById(R.id.mine_task_edit_detail_layout_problems_my_report);
        reportLayout=(LinearLayout)view.findViewById(R.id.mine_task_edit_detail_layout_problems_report);
        responsibleNameText=(TextView)view.findViewById(R.id.mine_task_edit_detail_layout_project_responsible_name);
        responsibleTelLayout=(RelativeLayout)view.findViewById(R.id.mine_task_edit_detail_layout_project_responsible_tel_layout);
        responsibleTelText=(TextView)view.findViewById(R.id.mine_task_edit_detail_layout_project_responsible_tel);
        statusText=(TextView)view.findViewById(R.id.mine_task_edit_detail_layout_project_status);
        updateStatusText=(TextView)view.findViewById(R.id.mine_task_edit_detail_layout_project_update_status);
        startTimeText=(TextView)view.findViewById(R.id.mine_task_edit_detail_layout_project_start_time);
        numberDaysText=(TextView)view.findViewById(R.id.mine_task_edit_detail_layout_project_number_days);
        expectCompleteTimeText=(TextView)view.findViewById(R.id.mine_task_edit_detail_layout_project_expected_completion_time);
    }

    public void setListener()
    {
        // The fragment itself handles every click; onClick dispatches on the view id.
        changeHistoryLayout.setOnClickListener(this);
        changeStatusLayout.setOnClickListener(this);
        myReportLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        responsibleTelLayout.setOnClickListener(this);
        updateStatusText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.mine_task_edit_detail_layout_node_change_history:
                Intent intent=new Intent(activity, WebInfoActivity.class);
                intent.putExtra("title","变更历史");
                // The page URL carries the current user's id and token as path segments, followed
                // by the project and item ids.
                intent.putExtra("url","http://pm.example/index.php?s=/Jmobile/itemInfo/project_item_history/user_id/"+getUser(activity).getUserId()+"/token/"+getUser(activity).getToken()+"/project_id/"+projectId+"/project_item_id/"+projectItemId);
                startActivity(intent);
                break;
            case R.id.mine_task_edit_detail_layout_change_status:
                // The status-change screen needs the current status id, so this row does nothing
                // until the detail has loaded.
                if(detail!=null)
                {
                    Intent intent1=new Intent(activity, MineTaskChangeStatusActivity.class);
                    intent1.putExtra("project_id",projectId);
                    intent1.putExtra("project_item_id",projectItemId);
                    intent1.putExtra("status_id",detail.getStatus());
                    // Request code 2018 is matched in onActivityResult, which then reloads the
                    // detail.
                    startActivityForResult(intent1,2018);
                }
                break;
            case R.id.mine_task_edit_detail_layout_problems_my_report:
                Intent intent2=new Intent(activity, ProblemMyReportListActivity.class);
                intent2.putExtra("project_id",projectId);
                intent2.putExtra("project_item_id",projectItemId);
                startActivity(intent2);
                break;
            case R.id.mine_task_edit_detail_layout_problems_report:
                Intent intent3=new Intent(activity, ProblemReportActivity.class);
                intent3.putExtra("project_id",projectId);
                intent3.putExtra("project_item_id",projectItemId);
                startActivity(intent3);
                break;
            case R.id.mine_task_edit_detail_layout_project_responsible_tel_layout:
                // The phone number comes from the loaded detail, so the tap is ignored before the
                // load finishes.
                if(detail!=null)
                {
                    call(detail.getTel(),activity);
                }
                break;
            case R.id.mine_task_edit_detail_layout_project_update_status:
                showStatusPicker("选择状态");
            default:
                break;
        }
    }

    /**
     * Builds a list dialog over statusList with a TypeAdapter. The dialog's single button only
     * dismisses it. Tapping an item records the choice, closes this dialog and chains into
     * showConfirmDialog.
     */
    private void showStatusPicker(String title)
    {
        View statusView = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.type_picker, null);
        statusListView = (ListView) statusView.findViewById(R.id.type_list);
        TypeAdapter typeAdapter = new TypeAdapter(activity);
        statusListView.setAdapter(typeAdapter);
        typeAdapter.setList(statusList);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(statusView);
        builder.setTitle(title);

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };

        builder.setPositiveButton("取消", cancelListener);

        // The shown dialog is kept in a final local so that the item listener, attached after
        // show(), can dismiss it.
        final AlertDialog dialog = builder.show();
        statusListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter was given the same list, so the tapped position indexes statusList
                // directly. For example, position 2 picks the entry with id "3".
                selectedStatus = statusList.get(position);
                selectedStatusId=selectedStatus.getId();
                dialog.dismiss();
                showConfirmDialog();
            }

        });
    }

    /**
     * Asks the user to confirm the picked status by name. Only the confirming button calls
     * updateStatus; the other button just closes the dialog.
     */
    private void showConfirmDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setTitle("确认更改");
        builder.setMessage("确认将当前节点状态更改为："+selectedStatus.getName());
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                updateStatus();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The ids "1" to "6" are the same ones that displayValues maps back to names, and the list
     * order is the order the picker shows.
     */
    private void initStatusList()
    {
        statusList=new ArrayList<Attachment>();
        Attachment item1=new Attachment();
        item1.setId("1");
        item1.setName("未开始");
        statusList.add(item1);
        Attachment item2=new Attachment();
        item2.setId("2");
        item2.setName("正在进行");
        statusList.add(item2);
        Attachment item3=new Attachment();
        item3.setId("3");
        item3.setName("延期");
        statusList.add(item3);
        Attachment item4=new Attachment();
        item4.setId("4");
        item4.setName("已完成");
        statusList.add(item4);
        Attachment item5=new Attachment();
        item5.setId("5");
        item5.setName("程序缺失");
        statusList.add(item5);
        Attachment item6=new Attachment();
        item6.setId("6");
        item6.setName("不需进行");
        statusList.add(item6);
    }

    /**
     * The flag is passed to the request as its needDialog argument, which controls the wait
     * message.
     */
    private void loadDetail(boolean dialog)
    {
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("user_id",getUser(activity).getUserId());
        params.put("project_id",projectId);
        params.put("project_item_id",projectItemId);
        DetailRequest detailRequest=new DetailRequest(activity,getResources().getString(R.string.please_wait_a_latter),true,dialog);
        detailRequest.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/ItemInfo/abnormalDetail",params);
    }

    /**
     * Precondition: detail is non-null. Only DetailRequest.onSuccess calls this, right after it
     * assigns detail.
     */
    public void displayValues()
    {
        remarkText.setText(StringUtils.isEmpty(detail.getRemarkInfo())?"暂无备注":detail.getRemarkInfo());
        selectedStatusId=detail.getStatus();
        // A status outside "1"–"6", or null, leaves the label empty. For example, status "4" shows
        // the fourth name in the status list.
        String statusName="";
        if("1".equals(detail.getStatus()))
        {
            statusName="未开始";
        }
        else if("2".equals(detail.getStatus()))
        {
            statusName="正在进行";
        }
        else if("3".equals(detail.getStatus()))
        {
            statusName="延期";
        }
        else if("4".equals(detail.getStatus()))
        {
            statusName="已完成";
        }
        else if("5".equals(detail.getStatus()))
        {
            statusName="程序缺失";
        }
        else if("6".equals(detail.getStatus()))
        {
            statusName="不需进行";
        }
        // The label text is the same in both branches. Only a permission of exactly "1" keeps the
        // update control visible; any other value, including empty, hides it.
        if("1".equals(detail.getStatusPermission()))
        {
            statusText.setText(statusName);
        }
        else
        {
            statusText.setText(statusName);
            updateStatusText.setVisibility(View.GONE);
        }
        responsibleNameText.setText(isNullStr(detail.getProjectManager()));
        responsibleTelText.setText(isNullStr(detail.getTel()));
        expectCompleteTimeText.setText(isTimeNull(detail.getExpectCompleteTime()));
        startTimeText.setText(isTimeNull(detail.getStartTime()));
        numberDaysText.setText(detail.getDelayDay());
    }

    /**
     * Builds the update request from the ids in the server's detail response, not from the intent
     * extras, together with the status id picked in the picker.
     */
    private void updateStatus()
    {
        hideKeyboard(activity);
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("user_id",getUser(activity).getUserId());
        params.put("project_id",detail.getProjectId());
        params.put("project_item_id",detail.getProjectItemId());
        params.put("project_item_status",selectedStatusId);
        // The final true argument always shows the wait message while the update runs.
        UpdateStatusRequest updateStatusRequest=new UpdateStatusRequest(activity,getResources().getString(R.string.please_wait_a_latter),true,true);
        updateStatusRequest.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/ItemInfo/updateStatus",params);
    }

    /**
     * Turns the response's data object into a ProjectDetail and, on success, hands it to the
     * enclosing fragment for display.
     */
    private class DetailRequest extends ApiRequest<ProjectDetail>
    {

        public DetailRequest(Activity activity, String dialogText, boolean backTrack, boolean needDialog)
        {
            super(activity, dialogText, backTrack, needDialog);
        }

        @Override
        public ProjectDetail parJson(JSONObject object)
        {
            // Any missing key throws at its getString call, which leaves the later fields unset.
            // The partly filled object is still returned, so this method never returns null.
            ProjectDetail detail=new ProjectDetail();
            try
            {
                JSONObject jsonObject=object.getJSONObject("data");
                detail.setProjectId(jsonObject.getString("project_id"));
                detail.setProjectItemId(jsonObject.getString("project_item_id"));
                detail.setProjectManager(jsonObject.getString("project_manager"));
                detail.setTel(jsonObject.getString("tel"));
                detail.setStartTime(jsonObject.getString("start_time"));
                detail.setExpectCompleteTime(jsonObject.getString("expect_complete_time"));
                detail.setRemarkInfo(jsonObject.getString("remark_info"));
                detail.setDelayDay(jsonObject.getString("delay_day"));
                detail.setStatus(jsonObject.getString("status"));
                detail.setPicPermission(jsonObject.getString("pic_permission"));
                detail.setRemarkPermission(jsonObject.getString("remark_permission"));
                detail.setStatusPermission(jsonObject.getString("status_permission"));
                detail.setQuestionLevel(jsonObject.getString("question_level"));
                detail.setRemarkInfo(jsonObject.getString("remark_info"));

                // The list is parsed only when the key holds a non-null, non-empty value. If the
                // value is not an array, the thrown exception is caught and the image block below
                // is skipped.
                if(!jsonObject.isNull("question_content"))
                {
                    if(!StringUtils.isEmpty(jsonObject.getString("question_content")))
                    {
                        ArrayList<String> contents=new ArrayList<String>();
                        JSONArray contentArray=jsonObject.getJSONArray("question_content");
                        for(int i=0;i<contentArray.length();i++)
                        {
                            contents.add(contentArray.getString(i));
                        }
                        detail.setContentList(contents);
                    }
                }
                if(!jsonObject.isNull("image"))
                {
                    // Each image entry must have both id and url, or the parse stops at that
                    // entry.
                    if(!StringUtils.isEmpty(jsonObject.getString("image")))
                    {
                        List<Attachment> attachments=new ArrayList<Attachment>();
                        JSONArray itemArray=jsonObject.getJSONArray("image");
                        for(int i=0;i<itemArray.length();i++)
                        {
                            JSONObject item=itemArray.getJSONObject(i);
                            Attachment attachment=new Attachment();
                            attachment.setId(item.getString("id"));
                            attachment.setUrl(item.getString("url"));
                            attachments.add(attachment);
                        }
                        detail.setImageIdList(attachments);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return detail;
        }

        @Override
        public void onSuccess(ProjectDetail detail)
        {
            if(detail!=null)
            {
                // The outer field is assigned before displayValues runs, because that method reads
                // it.
                MineTaskEditDetailFragment.this.detail=detail;
                displayValues();
            }
        }

        @Override
        public void onFailed(VolleyError error)
        {

        }
    }

    /**
     * Posts the status change. The only part of the response it reads is the info string.
     */
    private class UpdateStatusRequest extends ApiRequest<String>
    {

        public UpdateStatusRequest(Activity activity, String dialogText, boolean backTrack, boolean needDialog)
        {
            super(activity, dialogText, backTrack, needDialog);
        }

        @Override
        public String parJson(JSONObject object)
        {
            String info=null;
            try
            {
               info=object.getString("info");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // lastError is inherited. Setting it here marks the response as unparsable so that
                // onSuccess skips the success toast.
                lastError=new VolleyError("JSON解析错误");
            }
            return info;
        }

        @Override
        public void onSuccess(String info)
        {
            // Success is shown only when parsing raised no error and info is present. The label
            // then takes the picked status name, without reloading the detail.
            if(lastError==null)
            {
                if(info!=null)
                {
                    showToast("更新成功",activity);
                    statusText.setText(selectedStatus.getName());
                }
            }
        }

        @Override
        public void onFailed(VolleyError error)
        {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail reloads only when the request code and the result code both equal 2018; any
        // other result leaves the screen as it is.
        if(requestCode==2018&&resultCode==2018)
        {
            loadDetail(true);
        }
    }
}
