/*
 * Shows contacts grouped by department in an expandable list with floating group headers, and acts
 * on a contact the adapter reports through callTel, according to the "from" extra.
 * onActivityCreated reads that mode, sets the title, binds views and sends ContactListRequest.
 * parJson builds one group Approver per department holding its user Approvers, and onSuccess
 * passes them to display. The search icon opens SearchDetailActivity with request code 2018, and
 * in workStatus mode its 2016 reply is forwarded to this activity's caller.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.FloatingGroupExpandableListView;
import com.draroren.pm.ui.widget.adapter.ActivityExpandableListAdapter;
import com.draroren.pm.ui.widget.adapter.ExpandableListAdapterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录
 */
@SuppressLint("ValidFragment")
public class PhoneBookFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, ActivityExpandableListAdapter.TelCallback {
    /**
     * Recreated on every display call, with this fragment as its TelCallback.
     */
    ActivityExpandableListAdapter adapter;
    private FloatingGroupExpandableListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout noDataLayout;
    /**
     * Last successful parse; replaced only when onSuccess gets a non-null list.
     */
    private List<Approver> contacts;
    private RelativeLayout searchLayout;
    /**
     * Mode from the "from" extra: "workStatus" returns an approver, "WebToPassOn" forwards to the
     * hand-over screen, and anything else, null included, dials the contact.
     */
    private String fromPage;
    /**
     * Read from the intent only in "WebToPassOn" mode and passed on as "id"; otherwise it stays
     * null.
     */
    private String targetId;

    public PhoneBookFragment() {
        super();
    }

    public PhoneBookFragment(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.phone_book_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fromPage = activity.getIntent().getStringExtra("from");
        // The workStatus and WebToPassOn modes get their own titles, and only workStatus shows the
        // left button.
        if ("workStatus".equals(fromPage)) {
            setTitle("选择审批人");
            setLeftBtnVisible();
        } else if ("WebToPassOn".equals(fromPage)) {
            targetId = activity.getIntent().getStringExtra("id");
            setTitle("请选择转交人");
        } else {
            setTitle(R.string.phone_book);
        }
        initViews();
        // initViews must run first, because the response handlers use loadingLayout, noDataLayout
        // and listView.
        initList(false);
        setClickListeners();
    }

    private void initViews() {
        View view = getView();
        loadingLayout = (LinearLayout) view
                .findViewById(R.id.home_layout_loading);
        noDataLayout = (LinearLayout) view
                .findViewById(R.id.list_layout_no_data);
        listView = (FloatingGroupExpandableListView) view
                .findViewById(R.id.sample_activity_list);
        searchLayout = (RelativeLayout) view
                .findViewById(R.id.seach_ico_layout);
    }

    private void setClickListeners() {
        searchLayout.setOnClickListener(this);
    }

    /**
     * Sends user_id and the shared AppConfig.token with the loading message shown; the flag is
     * passed to ApiRequest unchanged.
     */
    public void initList(boolean isRunBackground) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", PhoneBookFragment.this.getUser(activity).getUserId());
        map.put("token", AppConfig.token);
        ContactListRequest request = new ContactListRequest(activity,
                getResources().getString(R.string.please_wait_a_latter), true,
                isRunBackground);
        String url = "https://sitework.example/index.php?s=/Jmobile/Contacts/lists";
        request.getJsonObjectRequest(url, map);
    }

    /**
     * In workStatus mode the Approver goes back under "approver" with result code 2016. In
     * WebToPassOn mode it starts ProblemToPassOnActivity with the entity and targetId and closes
     * this screen. Otherwise it dials the contact's tel.
     */
    @Override
    public void callTel(Approver entity) {
        if ("workStatus".equals(fromPage)) {
            Intent intent = new Intent(activity, WorkStatusFragment.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("approver", entity);
            intent.putExtras(bundle);
            activity.setResult(2016, intent);
            activity.finish();
        } else if ("WebToPassOn".equals(fromPage)) {
            Intent intent = new Intent(activity, ProblemToPassOnActivity.class);
            intent.putExtra("entity", entity);
            intent.putExtra("id", targetId);
            startActivity(intent);
            activity.finish();
        } else {
            call(entity.getTel(), activity);
        }
    }

    /**
     * Handles only the search screen's reply, request 2018 with result 2016, and in workStatus
     * mode relays the approver to this activity's caller with the same code, so picking from
     * search or from the list ends alike.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2018 && resultCode == 2016 && data != null) {
            if ("workStatus".equals(fromPage)) {
                Approver entity = (Approver) data
                        .getSerializableExtra("approver");
                Intent intent = new Intent(activity, WorkStatusFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("approver", entity);
                intent.putExtras(bundle);
                activity.setResult(2016, intent);
                activity.finish();
            }
        }
    }

    /**
     * Installs a fresh adapter even for a null or empty list; in that case the no-data layout is
     * shown over it.
     */
    public void display(List<Approver> groupList) {
        adapter = new ActivityExpandableListAdapter(activity, groupList);
        adapter.setInterface(this);
        ExpandableListAdapterWrapper wrapper = new ExpandableListAdapterWrapper(
                adapter);
        listView.setAdapter(wrapper);
        // While scrolling, the group header that floats at the top gets a grey background and grey
        // text.
        listView.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {
            @Override
            public void onScrollFloatingGroupListener(View convertView,
                                                      int position) {
                convertView.findViewById(
                        R.id.activity_list_group_item_background)
                        .setBackgroundColor(Color.parseColor("#dcdcdc"));
                ((TextView) convertView
                        .findViewById(R.id.activity_list_group_item_text))
                        .setTextColor(Color.parseColor("#808080"));
            }
        });
        if (groupList != null && groupList.size() >= 1) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.seach_ico_layout:
                Intent intent = new Intent(activity, SearchDetailActivity.class);
                if ("workStatus".equals(fromPage)) {
                    intent.putExtra("from", fromPage);
                } else if ("WebToPassOn".equals(fromPage)) {
                    intent.putExtra("from", fromPage);
                    intent.putExtra("id", targetId);
                }
                // In WebToPassOn mode this screen closes at once, leaving the search screen to
                // carry the mode and id; onActivityResult acts only for workStatus.
                startActivityForResult(intent, 2018);
                if ("WebToPassOn".equals(fromPage)) {
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the contacts each time the hidden state changes, whether to shown or hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        initList(false);
    }

    private class ContactListRequest extends
            ApiRequest<List<Approver>> {

        public ContactListRequest(Activity activity, String message,
                                  boolean isShowLoading, boolean isRunBackground) {
            super(activity, message, isShowLoading, isRunBackground);
        }

        /**
         * Expects data as an array of departments, each with department_id, department_name and a
         * department_users array of user_id, user_name and tel. A missing key stops parsing and
         * sets lastError, but departments already finished are still returned; e.g. an error in
         * the third department returns the first two.
         */
        @Override
        public List<Approver> parJson(JSONObject json) {
            List<Approver> groupList = new ArrayList<>();
            try {
                JSONArray jArray = json.getJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {
                    List<Approver> userList = new ArrayList<>();
                    Approver mContactListGroup = new Approver();
                    JSONObject obj = jArray.getJSONObject(i);
                    mContactListGroup.setGroupId(obj
                            .getString("department_id"));
                    mContactListGroup.setGroupName(obj
                            .getString("department_name"));
                    JSONArray mUserJsonArray = obj
                            .getJSONArray("department_users");
                    for (int j = 0; j < mUserJsonArray.length(); j++) {
                        JSONObject userJson = mUserJsonArray.getJSONObject(j);
                        Approver mContactListUser = new Approver();
                        mContactListUser.setUserId(userJson.getString("user_id"));
                        mContactListUser.setUserName(userJson.getString("user_name"));
                        mContactListUser.setTel(userJson.getString("tel"));
                        userList.add(mContactListUser);
                    }
                    mContactListGroup.setGroupUsers(userList);
                    groupList.add(mContactListGroup);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return groupList;
        }

        /**
         * Hides both placeholders before display decides on the no-data layout; a null list leaves
         * the old contents in place.
         */
        @Override
        public void onSuccess(List<Approver> responseData) {
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            if (responseData != null) {
                contacts = responseData;
                display(contacts);
            }
        }

        /**
         * Only toggles the placeholders; the list keeps any earlier adapter.
         */
        @Override
        public void onFailed(VolleyError error) {
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
}
