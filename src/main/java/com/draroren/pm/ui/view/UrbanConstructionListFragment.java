/*
 * Shows project categories from the server in a grid and opens a project list for the one tapped.
 * onActivityCreated picks the title from the "fromActivity" intent extra, wires the grid to its
 * adapter, then calls initList, whose CategoryListCallback parses the response into Category
 * objects. A non-empty result is stored in the categories field and handed to the adapter. A null,
 * empty or failed result shows the no-data layout instead. onItemClick reads that same field and
 * passes the caller's "fromActivity" value on to ProjectListActivity.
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
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Category;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.adapter.UrbanConstructionGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because of the extra constructor that takes an Activity.
 */
@SuppressLint("ValidFragment")
public class UrbanConstructionListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private GridView gridView;
	private UrbanConstructionGridAdapter adapter;
	private List<Category> categories;
	private LinearLayout noDataLayout;
	private String fromActivity;
	
	public UrbanConstructionListFragment() {
		super();
	}
	
	/**
	 * This sets the inherited activity field directly; the intent, the adapter, the user lookup
	 * and the request all use it later.
	 */
	public UrbanConstructionListFragment(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.urban_construction_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// If the extra is absent it is null, the equals check fails, and the default title is
		// used.
		fromActivity = activity.getIntent().getStringExtra("fromActivity");
		if("baoProject".equals(fromActivity)) {
			setTitle("包保项目");
		} else {
			setTitle("项目分类");
		}
		
		setLeftBtnVisible();
		initViews();
		setClickListeners();
		
		initList(true);
	}
	
	/**
	 * getView is only non-null after onCreateView has returned, which is why this runs from
	 * onActivityCreated.
	 */
	private void initViews() {
		View view = getView();
		noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
		gridView = (GridView) view.findViewById(R.id.urban_construction_layout_grid_list);
		adapter = new UrbanConstructionGridAdapter(activity);
		gridView.setAdapter(adapter);
	}
	
	private void setClickListeners() {
		gridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent = new Intent(activity, ProjectListActivity.class);
		// categories is assigned only in onSuccess, when the adapter receives rows. The row id,
		// cast to int, is used as the index into it.
		intent.putExtra("type_id", categories.get((int)id).getId());
		intent.putExtra("title", categories.get((int)id).getName());
		intent.putExtra("fromActivity", fromActivity);
		startActivity(intent);
	}
	
	public void initList(boolean showDialog) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		new CategoryListCallback(activity, getResources()
				.getString(R.string.please_wait_a_latter),
				true, showDialog).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Index/index",
				params);
	}
	
	private class CategoryListCallback extends ApiRequest<List<Category>> {

		public CategoryListCallback(Activity activity, String desc,
				boolean show, boolean needShow) {
			super(activity, desc, show, needShow);
		}

		/**
		 * Expects a "data" object holding a "category" array whose entries have id, name, color
		 * and icon. Any missing key throws, sets lastError and returns null, so the items parsed
		 * so far are discarded. For example, if the second of two entries lacks "icon", the result
		 * is null rather than one item.
		 */
		@Override
		public List<Category> parJson(JSONObject json) {
			List<Category> categories = null;
			try {
				JSONObject data = json.getJSONObject("data");
				categories = new ArrayList<Category>();
				JSONArray categoryArray = data.getJSONArray("category");
				for(int i = 0; i < categoryArray.length(); i++) {
					JSONObject obj = categoryArray.getJSONObject(i);
					Category category = new Category();
					category.setId(obj.getString("id"));
					category.setName(obj.getString("name"));
					category.setColor(obj.getString("color"));
					category.setIcon(obj.getString("icon"));
					categories.add(category);
				}
			} catch (JSONException e) {
				e.printStackTrace(); 
				lastError = new VolleyError("JSON解析错误");
				categories = null;
			}
			return categories;
		}

		@Override
		public void onSuccess(List<Category> result) {
			if(result != null && result.size() > 0) {
				noDataLayout.setVisibility(View.GONE);
				// parJson's categories is a local variable, so this assigns the outer fragment's
				// field that onItemClick reads.
				categories = result;
				adapter.setList(categories);
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			noDataLayout.setVisibility(View.VISIBLE);
			showToast(error.getMessage(), activity);
		}
		
	}
}
