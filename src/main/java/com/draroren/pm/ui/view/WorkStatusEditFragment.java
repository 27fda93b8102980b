/*
 * Edits an existing item, found by the "id" extra of the host activity's intent, through a form
 * with a title, one main image, a summary, up to six description images and a list of approvers,
 * then posts the edited fields back. On start it first requests default approvers, and both the
 * success and failure paths of that request then load the item's detail, so approverMode is
 * already set when display runs. Picked description images are uploaded one at a time, and each
 * returned id is appended to imageIds so it stays aligned by index with imagePaths. The image and
 * approver lists can carry a trailing placeholder that the grids show as an add tile, and the
 * index checks throughout allow for it.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approval;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.photopicker.PhotoPickerActivity;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.adapter.ApproverGridAdapter;
import com.draroren.pm.ui.widget.adapter.ImageListAdapter;
import com.draroren.pm.utils.ImageLoader;
import com.draroren.pm.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WorkStatusEditFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Read from the host activity's intent and sent as work_id in both the detail and the submit
     * requests.
     */
    private String workId;
    private EditText titleEdit;
    private RelativeLayout imgLayout;
    private ImageView mainImage;
    private EditText summaryEdit;
    private TextView submitBtn;
    private GridForScroll approverGrid;
    private ApproverGridAdapter approverAdapter;
    private List<Approver> approvers;
    /**
     * "1" means the user builds the list, which ends with a type "1" add placeholder; "2" means
     * the server's default list is used and the approver grid ignores clicks. It is null until the
     * approver request settles.
     */
    private String approverMode;

    private GridForScroll imageGrid;
    private ImageListAdapter imageAdapter;
    /**
     * Local paths or server URLs for description images, possibly ending in "camera_default".
     * Non-placeholder entries share indexes with imageIds.
     */
    private List<String> imagePaths;
    private List<String> imageIds;
    /**
     * Index in imagePaths of the description image now uploading. It is also shown 1-based in the
     * failure toast.
     */
    private int uploadIndex;
    private Approval detail;
    private String mainImgPath;
    /**
     * Server value for the main image, sent as main_img. checkInput requires it, so the main image
     * must finish uploading (or come from the detail) before submitting.
     */
    private String mainImgUrl;
    /**
     * "1" targets the main image and "0" the description images. onClick and onItemClick set it
     * just before selectPhoto.
     */
    private String pickTarget = "0";
    /**
     * The pickTarget of the photos being uploaded, taken when the picker returns them.
     */
    private String uploadTarget = "0";

    public WorkStatusEditFragment() {
    }

    @SuppressLint("ValidFragment")
    public WorkStatusEditFragment(Activity activity) {
        // Stores the host activity in the inherited field that every request, toast and intent
        // here uses.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout's root layout params are not applied against a
        // container.
        return inflater.inflate(R.layout.work_status_edit_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        workId = activity.getIntent().getStringExtra("id");
        setTitle("编辑");
        setLeftBtnVisible();
        initView();
        setListener();
        // Only the approver request starts here. The detail request waits for its callbacks so
        // display can branch on approverMode.
        getAppData(true);
    }

    public void initView() {
        View v = getView();
        submitBtn = (TextView) v.findViewById(R.id.work_status_edit_layout_btn);
        titleEdit = (EditText) v.findViewById(R.id.work_status_edit_layout_title_name);
        imgLayout = (RelativeLayout) v.findViewById(R.id.work_status_edit_layout_img_layout);
        mainImage = (ImageView) v.findViewById(R.id.work_status_edit_layout_img);
        summaryEdit = (EditText) v.findViewById(R.id.work_status_edit_layout_summary);
        approverGrid = (GridForScroll) v.findViewById(R.id.work_status_edit_layout_approver_grid);
        approverAdapter = new ApproverGridAdapter(activity);
        approverGrid.setAdapter(approverAdapter);
        approvers = new ArrayList<>();
        Approver approver = new Approver();
        approver.setType("1");
        approvers.add(approver);
        // Starts with only the add placeholder, which onItemClick recognises by type "1" at the
        // last position.
        approverAdapter.setList(approvers);
        approverAdapter.notifyDataSetChanged();
        imageGrid = (GridForScroll) v.findViewById(R.id.work_status_edit_layout_img_grid);
        imageAdapter = new ImageListAdapter(activity);
        imageGrid.setAdapter(imageAdapter);
        imagePaths = new ArrayList<>();
        // Placeholder string that the adapter shows as the add-photo tile and removeDefaultPaths
        // filters out.
        imagePaths.add("camera_default");
        imageAdapter.setList(imagePaths);
        imageAdapter.notifyDataSetChanged();
    }

    public void setListener() {
        submitBtn.setOnClickListener(this);
        imgLayout.setOnClickListener(this);
        approverGrid.setOnItemClickListener(this);
        imageGrid.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.work_status_edit_layout_img_layout: {
                pickTarget = "1";
                selectPhoto();
                break;
            }
            case R.id.work_status_edit_layout_btn: {
                if (checkInput()) {
                    submitWorkStatus();
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.work_status_edit_layout_approver_grid: {
                // In mode "2" clicks on approvers do nothing, so the default list cannot be
                // edited.
                if ("1".equals(approverMode)) {
                    // The last tile opens the phone book only while it is still the type "1"
                    // placeholder. Any other tile removes that approver.
                    if (position == parent.getCount() - 1
                            && "1".equals(approvers.get(position).getType())) {
                        Intent intent = new Intent(activity, PhoneBookActivity.class);
                        intent.putExtra("from", "workStatus");
                        // The chosen approver comes back in onActivityResult under request code
                        // 2018 with result code 2016.
                        startActivityForResult(intent, 2018);
                    } else {
                        if (approvers != null && position < approvers.size()) {
                            approvers.remove(position);
                        }
                        approverAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case R.id.work_status_edit_layout_img_grid: {
                // Tapping the trailing placeholder opens the picker for description images. Any
                // other tile deletes that image.
                if (position == parent.getCount() - 1
                        && "camera_default".equals(imagePaths.get(position))) {
                    pickTarget = "0";
                    selectPhoto();
                } else {
                    // With six real images there is no placeholder, so one is appended before
                    // deleting. For example, six paths and a tap on index 2 give seven entries,
                    // then six with the add tile last again.
                    if (imagePaths.size() == 6 && !"camera_default".equals(imagePaths.get(5))) {
                        imagePaths.add("camera_default");
                    }
                    // Ids are removed at the same index as the path, which relies on uploaded ids
                    // lining up with the leading paths.
                    if (imageIds != null && position < imageIds.size()) {
                        imageIds.remove(position);
                    }
                    if (imagePaths != null && position < imagePaths.size()) {
                        imagePaths.remove(position);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fetches the item's saved fields. Called only from the approver request callbacks, so the
     * form is filled after approverMode is known.
     */
    public void getData(boolean cancelable) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("work_id", workId);
        DetailRequest request = new DetailRequest(activity,
                getResources().getString(R.string.please_wait_a_latter), true, cancelable);
        request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Approval/start_me_edit_info", params);
    }

    private class DetailRequest extends ApiRequest<Approval> {

        public DetailRequest(Activity context, String waitStr, boolean is, boolean cancelable) {
            super(context, waitStr, is, cancelable);
        }

        @Override
        public Approval parJson(JSONObject json) {
            try {
                // The payload sits under "data". A parse failure sets lastError and returns null,
                // which onSuccess checks before using the result.
                return JSON.parseObject(json.getString("data"), Approval.class);
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return null;
        }

        @Override
        public void onSuccess(Approval data) {
            if (lastError == null && data != null) {
                detail = data;
                display();
            }
        }

        @Override
        public void onFailed(VolleyError errorBean) {
            WorkStatusEditFragment.this.showToast(errorBean.getMessage(), activity);
        }
    }

    public void display() {
        titleEdit.setText(detail.getTitle());
        mainImgUrl = detail.getMain_img();
        // mainImgUrl takes the raw main_img value for resubmission, while the separate
        // main_img_url is only used to show the picture.
        displayImageView(detail.getMain_img_url(), mainImage);
        summaryEdit.setText(detail.getDesc());
        imageIds = detail.getDesc_img_id();
        // The server's URL list replaces the local paths, and its ids become imageIds, so existing
        // images count as already uploaded.
        imagePaths = detail.getDesc_img_url();
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        imagePaths.add("camera_default");
        imageAdapter.setList(imagePaths);
        //设置审批人
        if ("1".equals(approverMode)) {
            approvers = new ArrayList<>();
            for (int i = 0; i < detail.getApprover().size(); i++) {
                Approver approver = new Approver();
                approver.setUserId(detail.getApprover().get(i).getUser_id());
                approver.setUserName(detail.getApprover().get(i).getUser_name());
                approvers.add(approver);
            }
            Approver approver = new Approver();
            approver.setType("1");
            approvers.add(approver);
            approverAdapter.setList(approvers);
        }
    }

    @Override
    public void choisePhoto() {
        File appDirFile = new File(appDir);
        File picDirFile = new File(pmDir);
        if (!appDirFile.exists()) {
            appDirFile.mkdir();
        }
        if (!picDirFile.exists()) {
            picDirFile.mkdir();
        }
        // The main image uses select_mode 0 and description images use 1, passed through to
        // PhotoPickerActivity.
        int mode = 1;
        if ("1".equals(pickTarget)) {
            mode = 0;
        }
        int maxNum = 6;
        if (imagePaths != null) {
            // The pick limit is what remains of six. For example, four real images plus the
            // placeholder give max_num 2.
            maxNum = 6 - removeDefaultPaths(imagePaths).size();
        }
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", mode);
        intent.putExtra("max_num", maxNum);
        startActivityForResult(intent, 2017);
    }

    /**
     * Returns a new list, leaving the argument untouched. Any entry containing "default" is
     * dropped, not just the exact placeholder, and a null input gives an empty list.
     */
    private List<String> removeDefaultPaths(List<String> imagePaths) {
        List<String> nImagePaths = new ArrayList<>();
        if (imagePaths != null) {
            for (String str : imagePaths) {
                if (!str.contains("default")) {
                    nImagePaths.add(str);
                }
            }
        }
        return nImagePaths;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> images = data.getStringArrayListExtra("picker_result");
                // Taking a snapshot here keeps later upload callbacks tied to this pick even if
                // pickTarget changes before they finish.
                uploadTarget = pickTarget;
                if ("1".equals(pickTarget)) {
                    mainImgPath = images.get(0);

                    try {
                        ImageLoader.from(activity)
                                .displayImage(mainImage, mainImgPath, R.mipmap.add_img_default, 100, 100);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectPhotoOk(mainImgPath);
                } else {
                    if (imagePaths != null) {
                        // New picks are appended after the existing real images, and the
                        // placeholder is re-added only if there is room below six.
                        imagePaths = removeDefaultPaths(imagePaths);
                        imagePaths.addAll(images);
                    }
                    if (imagePaths.size() < 6) {
                        imagePaths.add("camera_default");
                    }

                    imageAdapter.setList(imagePaths);
                    imageAdapter.notifyDataSetChanged();
                    // Ids already held are kept. Uploads run one at a time from the first path
                    // without an id, and each uploadImageOk starts the next one.
                    if (imageIds == null) {
                        imageIds = new ArrayList<>();
                    }
                    // Uploading starts at the first path without an id. For example, two held ids
                    // and three new picks give uploadIndex 2, so the third path uploads first and
                    // the chain ends when uploadIndex reaches 5.
                    uploadIndex = imageIds.size();
                    selectPhotoOk(imagePaths.get(uploadIndex));
                }
            }
        }
        if (requestCode == 2018 && resultCode == 2016) {
            if (data != null) {
                Approver app = (Approver) data.getSerializableExtra("approver");
                int count = 0;
                // Duplicates are detected by user id against every entry, including the
                // placeholder.
                for (Approver a : approvers) {
                    if (app.getUserId().equals(a.getUserId())) {
                        count++;
                    }
                }
                if (count == 0) {
                    // Inserts just before the trailing placeholder. For example, [A, add] becomes
                    // [A, B, add].
                    approvers.add(approvers.size() - 1, app);
                    approverAdapter.setList(approvers);
                } else {
                    showToast("不可重复添加相同的审批人", activity);
                }
            }
        }
    }

    @Override
    public void compressOk(String mPath) {
        super.compressOk(mPath);
        // Hands the compressed file path on to submitImgTask for upload.
        submitImgTask(mPath);
    }

    @Override
    public void uploadImageOk(String data) {
        super.uploadImageOk(data);

        // uploadTarget was taken when the picker returned. It decides whether this result is the
        // main image or the next description image.
        if ("1".equals(uploadTarget)) {
            mainImgUrl = data;
            showToast("图片上传成功", activity);
        } else {
            // Each success appends one id, which keeps imageIds aligned with the real paths. The
            // next path is then uploaded until all real images have ids.
            imageIds.add(data);
            uploadIndex++;
            if (removeDefaultPaths(imagePaths) != null
                    && uploadIndex < removeDefaultPaths(imagePaths).size()) {
                selectPhotoOk(imagePaths.get(uploadIndex));
            } else {
                showToast("图片上传成功", activity);
            }
        }
    }

    @Override
    public void uploadImageFailed(String error) {
        if ("1".equals(uploadTarget)) {
            showToast("图片上传失败", activity);
        } else {
            showToast("第" + (uploadIndex + 1) + "张图片上传失败", activity);
        }
    }

    private boolean checkInput() {
        boolean flag = false;
        // Checks run in order, and only the first failing one shows a toast. Submission goes ahead
        // only when every check passes.
        if (StringUtils.isEmpty(titleEdit.getText().toString().trim())) {
            showToast("请输入标题名称", activity);
        } else if (StringUtils.isEmpty(mainImgUrl)) {
            showToast("请上传首页图片", activity);
        } else if (StringUtils.isEmpty(summaryEdit.getText().toString().trim())) {
            showToast("请输入内容", activity);
        } else if (removeDefaultPaths(imagePaths).size() > (imageIds == null ? 0 : imageIds.size())) {
            showToast("内容图片未全部上传", activity);
        } else if ("1".equals(approverMode) && (approvers == null || approvers.size() < 2)) {
            showToast("请选择审批人", activity);
        } else if ("2".equals(approverMode) && (approvers == null || approvers.size() < 1)) {
            showToast("请选择审批人", activity);
        } else {
            flag = true;
        }
        return flag;
    }

    private void submitWorkStatus() {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("work_id", workId);
        String imagesStr = "";
        // Joins ids with commas and then strips the trailing comma. For example, [a, b] becomes
        // "a,b," and then "a,b", and no ids gives "".
        for (int i = 0; imageIds != null && i < imageIds.size(); i++) {
            imagesStr += (imageIds.get(i) + ",");
        }
        params.put("desc_img", (StringUtils.isEmpty(imagesStr) ?
                "" : imagesStr.substring(0, imagesStr.length() - 1)));
        String appIds = "";
        if ("1".equals(approverMode)) {
            // the last entry is the "add approver" placeholder
            for (int i = 0; i < approvers.size() - 1; i++) {
                appIds += (approvers.get(i).getUserId() + ",");
            }
        } else {
            // Mode "2" lists hold no placeholder, so every entry is sent.
            for (int i = 0; i < approvers.size(); i++) {
                appIds += (approvers.get(i).getUserId() + ",");
            }
        }
        params.put("approver_ids", appIds.substring(0, appIds.length() - 1));
        params.put("title", titleEdit.getText().toString().trim());
        params.put("desc", summaryEdit.getText().toString().trim());
        params.put("main_img", mainImgUrl);
        SubmitRequest request = new SubmitRequest(activity,
                getResources().getString(R.string.please_wait_a_latter), true, true);
        request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Approval/start_me_edit", params);
    }

    private class SubmitRequest extends ApiRequest<String> {

        public SubmitRequest(Activity context, String waitStr, boolean is, boolean cancelable) {
            super(context, waitStr, is, cancelable);
        }

        @Override
        public String parJson(JSONObject json) {
            try {
                return json.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return null;
        }

        @Override
        public void onSuccess(String data) {
            if (lastError == null && data != null) {
                WorkStatusEditFragment.this.showToast("发布成功", activity);
                // Broadcasts a refresh action for any listening screen, then closes the host
                // activity.
                Intent intent = new Intent("action.RefreshIData");
                activity.sendBroadcast(intent);
                activity.finish();
            }
        }

        @Override
        public void onFailed(VolleyError errorBean) {
            WorkStatusEditFragment.this.showToast(errorBean.getMessage(), activity);
        }
    }

    /**
     * Asks the server for default approvers of type "1". The result decides approverMode.
     */
    public void getAppData(boolean cancelable) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("type", "1");
        ApproverListRequest request = new ApproverListRequest(activity,
                getResources().getString(R.string.please_wait_a_latter), true, cancelable);
        request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Permission/default_approver", params);
    }

    private class ApproverListRequest extends ApiRequest<List<Approver>> {

        public ApproverListRequest(Activity context, String waitStr, boolean is, boolean cancelable) {
            super(context, waitStr, is, cancelable);
        }

        @Override
        public List<Approver> parJson(JSONObject json) {
            try {
                return JSON.parseArray(json.getString("data"), Approver.class);
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return null;
        }

        @Override
        public void onSuccess(List<Approver> data) {
            // An empty or unparsable list is routed to onFailed, which switches to mode "1".
            if (lastError == null && data != null && data.size() > 0) {
                approvers = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    Approver app = new Approver();
                    app.setUserId(data.get(i).getUser_id());
                    app.setUserName(data.get(i).getUser_name());
                    approvers.add(app);
                }
                if (approvers != null && approvers.size() > 0) {
                    approverMode = "2";
                    // Marks the last default approver with type "2", so it is never read as the
                    // type "1" add placeholder.
                    approvers.get(approvers.size() - 1).setType("2");
                    approverAdapter.setList(approvers);
                }
                // The detail is requested only after the mode and approver list are settled.
                getData(true);
            } else {
                onFailed(lastError);
            }
        }

        @Override
        public void onFailed(VolleyError errorBean) {
            // On failure or an empty list, fall back to mode "1": the user picks approvers,
            // starting from only the add placeholder. The detail is still loaded.
            approverMode = "1";
            approvers = new ArrayList<>();
            Approver approver = new Approver();
            approver.setType("1");
            approvers.add(approver);
            approverAdapter.setList(approvers);
            approverAdapter.notifyDataSetChanged();
            getData(true);
        }
    }
}
