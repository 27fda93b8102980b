/*
 * Loads a project's rows of LevyHouse data from the server and shows each row as an
 * ExpropriateItemView. When the right-hand "保存" button is pressed, it posts the edited house
 * counts and areas back. The intent extras "type", "id" and "title" supply the page title, the
 * project id and the header text, and both requests map the type text to the code "1" or "2". The
 * fetched list is held in items, where the change listeners write edits by position and
 * submitDataChange reads them. Edits made before the list request succeeds are therefore dropped.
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

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.LevyHouse;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.ExpropriateItemView;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UpdateExpropriationDetailItemFragment extends BaseFragment {

	private TextView titleView;
	private LinearLayout listLayout;
	private String projectId;
	private String type;
	private String title;
	/**
	 * Null until the list request succeeds; entries are updated in place by the two change
	 * listeners.
	 */
	private List<LevyHouse> items;

	public UpdateExpropriationDetailItemFragment() {

	}

	public UpdateExpropriationDetailItemFragment(Activity activity) {
		this.activity = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.update_expropriate_detail_item_layout,
				null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The type text is used both in the title after "更新" and to pick the request type code.
		type = activity.getIntent().getStringExtra("type");
		projectId = activity.getIntent().getStringExtra("id");
		title = activity.getIntent().getStringExtra("title");
		setTitle("更新" + type);
		setLeftBtnVisible();
		setRightBtnText("保存");
		setRightBtnVisible();
		// initView must run before initList, because the list response calls showValue, which
		// fills listLayout.
		initView();
		setListener();
		initList();
	}

	public void initView() {
		View v = getView();
		titleView = (TextView) v
				.findViewById(R.id.expropriate_detail_item_layout_title);
		listLayout = (LinearLayout) v
				.findViewById(R.id.expropriate_detail_item_layout_list_layout);
		titleView.setText(title);
	}

	public void setListener() {

	}

	// 点击右侧按钮事件
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		submitDataChange();
	}

	/**
	 * Stores the count as text on the row at position, e.g. num 3.0 becomes "3.0"; position must
	 * be a valid index into items.
	 */
	public void numChangedListener(String levyId, int position, double num) {
		
		if (items != null) {
			items.get(position).setLevy_id(levyId);
		   items.get(position).setHome_amount(""+num);
		}
	}
	
	/**
	 * Same as numChangedListener but for the area, e.g. 12.5 becomes "12.5"; ignored while items
	 * is null.
	 */
	public void areaChangedListener(String levyId, int position, double area) {
		
		if (items != null) {
			items.get(position).setLevy_id(levyId);
		   items.get(position).setArea(""+area);
		}
	}
	
	
	/**
	 * Only rows whose levy id and house count are both non-empty are sent; the area is sent as it
	 * stands, even if empty.
	 */
	private void submitDataChange() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		// Any type other than these two texts leaves "type" out of the parameters.
		if ("征收总量".equals(type)) {
			params.put("type", "1");
		} else if ("累计完成量".equals(type)) {
			params.put("type", "2");
		}

		JSONArray ps = new JSONArray();
		// Counts the rows added to ps so an empty submission can be skipped.
		int count=0;
		for (int i = 0; items != null && i < items.size(); i++) {
			JSONObject p = new JSONObject();
			try {
				if(!StringUtils.isEmpty(items.get(i).getLevy_id())&&!StringUtils.isEmpty(items.get(i).getHome_amount())){
					p.put("levy_id", items.get(i).getLevy_id());
					p.put("home_num", items.get(i).getHome_amount());
					p.put("area", items.get(i).getArea());
					ps.put(p);
					count++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// e.g. three rows where one has no house count give count 2 and two entries in "lists";
		// with count 0 no request is made and the screen stays open.
		if(count!=0){
			params.put("lists", ps);
		new ChangeSubmitRequest(activity, activity.getResources()
				.getString(R.string.please_wait_a_latter), true, true)
				.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/DataCount/data_change_edit", params);
		}

	}

	/**
	 * The response goes to ExpropriationListRequest, which stores the rows in items and then calls
	 * showValue.
	 */
	public void initList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		if ("征收总量".equals(type)) {
			params.put("type", "1");
		} else if ("累计完成量".equals(type)) {
			params.put("type", "2");
		}
		new ExpropriationListRequest(activity, getResources().getString(
				R.string.please_wait_a_latter), true, true)
				.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/DataCount/change_data", params);
	}

	public void showValue() {
		// Clearing first keeps a repeated load from adding the rows twice.
		listLayout.removeAllViews();
		for (int i = 0; items != null && items.size() != 0 && i < items.size(); i++) {
			final LevyHouse entity = items.get(i);
			ExpropriateItemView expropriateItemView = new ExpropriateItemView(
					activity);
			expropriateItemView.setEntity(entity);
			// The view's index matches the position argument the change listeners use to find the
			// row in items.
			expropriateItemView.setPosition(i);
			expropriateItemView.showVaules();
			listLayout.addView(expropriateItemView);
		}
	}

	// 获取征收详情列表数据
	private class ExpropriationListRequest extends ApiRequest<List<LevyHouse>> {

		public ExpropriationListRequest(Activity activity, String msg,
				boolean showWaitDialog, boolean cache) {
			super(activity, msg, showWaitDialog, cache);
		}

		@Override
		public List<LevyHouse> parJson(JSONObject json) {
			List<LevyHouse> levy = null;
			try {
				String data = json.getString("data");
				// Parses the "data" text with fastjson into LevyHouse objects; if "data" is
				// missing, lastError is set and null is returned.
				levy = JSON.parseArray(data, LevyHouse.class);

			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return levy;
		}

		@Override
		public void onSuccess(List<LevyHouse> items) {
			// A parse error or null list leaves items and the shown views unchanged, with no
			// message.
			if (lastError != null || items == null) {

			} else {
				UpdateExpropriationDetailItemFragment.this.items = items;
				UpdateExpropriationDetailItemFragment.this.showValue();
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// Shows the error's own message as the toast.
			UpdateExpropriationDetailItemFragment.this.showToast(error.getMessage(), activity);
		}

	}

	// 修改数量请求
	private class ChangeSubmitRequest extends ApiRequest<String> {

		public ChangeSubmitRequest(Activity activity, String msg,
				boolean showWaitDialog, boolean cache) {
			super(activity, msg, showWaitDialog, cache);
		}

		@Override
		public String parJson(JSONObject json) {
			String msg = null;
			try {
				// The server's "info" text becomes the message shown after a successful save.
				msg = json.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return msg;
		}

		@Override
		public void onSuccess(String message) {

			// The screen closes only when a message was parsed; after a parse failure it stays
			// open silently.
			if (lastError != null || message == null) {

			} else {
				UpdateExpropriationDetailItemFragment.this.showToast(message, activity);
				activity.finish();
			}

		}

		@Override
		public void onFailed(VolleyError error) {
			UpdateExpropriationDetailItemFragment.this.showToast(error.getMessage(), activity);
		}

	}
}
