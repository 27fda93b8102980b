/*
 * Form screen that adds one expropriation record to a project: the user picks an object type from
 * a list loaded from the server, enters total and cumulative household and area figures, and
 * saves. onActivityCreated reads the project id from the hosting activity's intent, binds the
 * views and starts loading the types. Tapping the type row reloads the list, reports that no types
 * remain, or opens a picker dialog that sets objectTypeId. check() requires that id and all four
 * figures before submitDetail posts them, and a successful save closes the hosting activity.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;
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
public class AddExpropriateDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private TextView projectView;

    private RelativeLayout projectLayout;

    private EditText householdsInput;

    private EditText cumulativeHouseholdsInput;

    private EditText areaInput;

    private EditText cumulativeAreaInput;

    private ListView typeList;

    /**
     * Types from the server; null until a load succeeds, and empty when the response has no usable
     * "data" array.
     */
    private List<Attachment> objectTypes;

    /**
     * Id of the type picked in the dialog; null until a pick, and check() blocks saving while it
     * is empty.
     */
    private String objectTypeId;

    /**
     * Project id taken from the intent's "id" extra and sent with both requests.
     */
    private String projectId;

    public AddExpropriateDetailFragment(){}

    /**
     * Stores the host activity, which supplies the intent extras, the context for toasts and
     * dialogs, and the screen to finish after saving.
     */
    public AddExpropriateDetailFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.add_expropriate_detail_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取参数
        projectId = activity.getIntent().getStringExtra("id");
        setTitle("添加");
        setLeftBtnVisible();
        setRightBtnText("保存");
        setRightBtnVisible();
        // initView must run before setListener, which uses projectLayout. loadTypes then starts
        // loading the type list.
        initView();
        setListener();
        loadTypes();
    }

    public void initView() {
        View view = getView();
        projectView = (TextView) view.findViewById(R.id.add_expropriate_detail_layout_project);
        projectLayout = (RelativeLayout) view.findViewById(R.id.add_expropriate_detail_layout_project_layout);
        householdsInput = (EditText) view.findViewById(R.id.add_expropriate_detail_layout_households);
        cumulativeHouseholdsInput = (EditText) view.findViewById(R.id.add_expropriate_detail_layout_cumulative_households);
        areaInput = (EditText) view.findViewById(R.id.add_expropriate_detail_layout_area);
        cumulativeAreaInput = (EditText) view.findViewById(R.id.add_expropriate_detail_layout_cumulative_area);
    }

    public void setListener() {
        // Routes taps on the type row to this fragment's onClick.
        projectLayout.setOnClickListener(this);
    }

    @Override
    public void rightBtnOnclick() {
        super.rightBtnOnclick();
        // The save button submits only after every field passes validation.
        if (check()) {
            submitDetail();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_expropriate_detail_layout_project_layout :
                // objectTypes stays null until loading succeeds; tapping then loads the list again.
                // An empty server list means all types are added.
                if (objectTypes == null) {
                    loadTypes();
                } else if (objectTypes.size() < 1) {
                    showToast("已添加所有征收对象类型", activity);
                } else {
                    showTypePicker("征收对象类型");
                }
                break;
        }
    }

    /**
     * Fields are checked in screen order, and the first missing one stops the check with a toast
     * naming it; because text is trimmed first, whitespace-only input counts as empty.
     */
    public boolean check() {
        if (StringUtils.isEmpty(objectTypeId)) {
            showToast("请选择征收对象类型", activity);
            return false;
        } else if (StringUtils.isEmpty(householdsInput.getText().toString().trim())) {
            showToast("请输入总户数", activity);
            return false;
        } else if (StringUtils.isEmpty(cumulativeHouseholdsInput.getText().toString().trim())) {
            showToast("请输入累计完成户数", activity);
            return false;
        } else if (StringUtils.isEmpty(areaInput.getText().toString().trim())) {
            showToast("请输入总面积", activity);
            return false;
        } else if (StringUtils.isEmpty(cumulativeAreaInput.getText().toString().trim())) {
            showToast("请输入累计完成面积", activity);
            return false;
        }
        return true;
    }

    /**
     * Builds a dialog listing objectTypes through TypeAdapter; tapping an item shows its name in
     * projectView, stores its id in objectTypeId and closes the dialog, while the single button
     * only dismisses it.
     */
    private void showTypePicker(String title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View picker = inflater.inflate(R.layout.type_picker, null);
        typeList = (ListView) picker.findViewById(R.id.type_list);
        TypeAdapter adapter = new TypeAdapter(activity);
        typeList.setAdapter(adapter);
        adapter.setList(objectTypes);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(picker);
        builder.setTitle(title);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is captured as final so the item listener, attached after show(), can dismiss
        // it.
        final AlertDialog dialog = builder.show();
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes objectTypes directly, matching the order handed to the
                // adapter.
                Attachment attachment = objectTypes.get(position);
                projectView.setText(attachment.getName());
                objectTypeId = attachment.getId();
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests the type list for this user and project; the wait dialog cannot be cancelled, and
     * the result arrives in LoadTypesTask.onSuccess.
     */
    private void loadTypes() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("project_id", projectId);
        LoadTypesTask loadTypesTask = new LoadTypesTask(activity, getResources().getString(R.string.please_wait_a_latter), true, false);
        loadTypesTask.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/DataCount/levy_list", params);
    }

    /**
     * The request fields map as follows: all_home_num is total households, all_area is total area,
     * home_num is cumulative households, and area is cumulative area. Values are sent untrimmed,
     * and this wait dialog can be cancelled.
     */
    private void submitDetail() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("project_id", projectId);
        params.put("levy_id", objectTypeId);
        params.put("all_home_num", householdsInput.getText().toString());
        params.put("all_area", areaInput.getText().toString());
        params.put("home_num", cumulativeHouseholdsInput.getText().toString());
        params.put("area", cumulativeAreaInput.getText().toString());
        SubmitTask submitTask = new SubmitTask(activity, getResources().getString(R.string.please_wait_a_latter), true, true);
        submitTask.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/DataCount/edit_data", params);
    }

    /**
     * 获取征收对象类型列表任务.
     */
    private class LoadTypesTask extends ApiRequest<List<Attachment>> {
        /**
         * 构造器.
         *
         * @param activity     所属 Activity
         * @param title        等待提示内容
         * @param showWaitDialog 是否显示请等待
         */
        public LoadTypesTask(Activity activity, String title, boolean showWaitDialog, boolean cancelable) {
            super(activity, title, showWaitDialog, cancelable);
        }

        @Override
        public List<Attachment> parJson(JSONObject result) {
            // Reads id and name from each element of the "data" array; a JSONException stops the
            // loop and returns the types read so far, so a missing array yields an empty list.
            List<Attachment> typeList = new ArrayList<Attachment>();
            try {
                JSONArray jsonArray = result.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject= jsonArray.getJSONObject(i);
                    Attachment objectType = new Attachment();
                    objectType.setId(jsonObject.getString("id"));
                    objectType.setName(jsonObject.getString("name"));
                    typeList.add(objectType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return typeList;
        }

        @Override
        public void onSuccess(List<Attachment> objectTypeList) {
            // A non-null result replaces any earlier list, so reloading refreshes the picker's
            // contents.
            if (objectTypeList != null) {
                objectTypes = objectTypeList;
            }
        }

        /**
         * Load failures show the error message, and objectTypes keeps its previous value.
         */
        @Override
        public void onFailed(VolleyError error) {
            AddExpropriateDetailFragment.this.showToast(error.getMessage(), activity);
        }
    }

    private class SubmitTask extends ApiRequest<String> {
        public SubmitTask(Activity activity, String title, boolean showWaitDialog, boolean cancelable) {
            super(activity, title, showWaitDialog, cancelable);
        }

        @Override
        public String parJson(JSONObject result) {
            try {
                return result.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }
        }

        @Override
        public void onSuccess(String data) {
            // Both a clean parse and non-null info are required; otherwise the screen stays open
            // with no message.
            if (lastError == null && data != null) {
                AddExpropriateDetailFragment.this.showToast("更新成功", activity);
                AddExpropriateDetailFragment.this.hideKeyboard(activity);
                activity.finish();
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            AddExpropriateDetailFragment.this.showToast(error.getMessage(), activity);
        }
    }
}
