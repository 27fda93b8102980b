/*
 * Home screen fragment: it looks up a set of entry views, wires them to one click handler, and
 * fetches four sets of data from the server, namely banner news, permissions with pending counts,
 * the workbench menu and the launcher badge total. Each inner request class turns the JSON "data"
 * into an object in parJson, and onSuccess stores it in a fragment field and updates views.
 * workDynamics links the banner request to the banner click handlers, workbenchItems links the
 * menu request to onItemClick, and homeStats links the permission request to the task-list check
 * in onClick. initViews must run before setClickListeners and before any response arrives, and
 * onResume and onHiddenChanged send the requests again.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.MenuItem;
import com.draroren.pm.core.entity.NewsSummary;
import com.draroren.pm.core.entity.UserInfo;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.MyViewPager;
import com.draroren.pm.ui.widget.OverScrollView;
import com.draroren.pm.ui.widget.adapter.PictureAdapter;
import com.draroren.pm.ui.widget.adapter.WorkbenchGridAdapter;
import com.draroren.pm.utils.BadgeUtils;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的首页
 */
@SuppressLint("ValidFragment")
public class HomeNewFragment extends BaseFragment implements AdapterView.OnItemClickListener, MyViewPager.ImageClickListener {

	/**
	 * Clickable entry tiles; setClickListeners gives each one the same listener, and onClick picks
	 * the action by view id.
	 */
	private LinearLayout workDynamicsLayout, myAttentionLayout, supervisorAuditLayout, wantPublishLayout, projectLegendLayout, dataStatisticsLayout, latestProgressLayout, 
			baoProjectLayout, taskListLayout, difficultProblemsLayout, urbanConstructionLayout;// 首页各入口的view
	private RelativeLayout bannerContainer; // 轮播图的容器
	/**
	 * Built in loadBannerImages in the same order as workDynamics, so banner index i opens
	 * workDynamics.get(i).
	 */
	private List<ImageView> bannerImages; // Banner轮播图片
	private GridForScroll workbenchGrid; // 工作台的GridView
	private LinearLayout dotLayout; // 圆点容器
	private MyViewPager bannerPager; // Banner轮播ViewPager
	private WorkbenchGridAdapter workbenchAdapter; // 工作台Adapter
	/**
	 * Null until PermissionListRequest succeeds; the same call also fills the adapter, so the grid
	 * has no rows to click before this is set.
	 */
	private List<MenuItem> workbenchItems; // 工作台的数据源
	private LinearLayout noDataLayout; // 没有数据的布局
	private TextView approvalNumView, progressNumView, problemNumView; // 待审批item和待提交item未读消息数，疑难问题
	/**
	 * Null until PermissionRequest succeeds; onClick treats null as having no task permission.
	 */
	private UserInfo homeStats; // 获取的首页的消息数
	private OverScrollView scrollView;
	/**
	 * Replaced whole on every successful DynamicListRequest, which also rebuilds the banners.
	 */
	private List<NewsSummary> workDynamics; // 工作动态
	
	public HomeNewFragment() {
		
	}
	
	/**
	 * Stores the host in the inherited activity field, which every intent, adapter and request in
	 * this class uses as its Context; the class-level ValidFragment suppression lets lint accept
	 * this non-default constructor.
	 */
	public HomeNewFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);
		// Passing null as the root means the layout's root layout_ attributes are not resolved
		// against container.
		return inflater.inflate(R.layout.home_new_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.home);
		// Views must be looked up first, because setClickListeners and every request callback
		// below dereference these fields.
		initViews();
		// The four requests run independently, so their callbacks may arrive in any order.
		getAdvData(false);
		setClickListeners();
		requestPermission();
		requestPermissionList();
		requestBadgeCount();
	}
	
	// 初始化控件
	private void initViews() {
		// getView() returns the tree inflated in onCreateView, which is already attached by
		// onActivityCreated.
		View view = getView();
		scrollView = (OverScrollView) view.findViewById(R.id.home_new_layout_scroll);
		noDataLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_no_data); // 工作台无数据默认显示的图片
		workbenchGrid = (GridForScroll) view.findViewById(R.id.home_new_layout_workbench_grid);
		// The adapter starts empty; PermissionListRequest.onSuccess supplies its list later.
		workbenchAdapter = new WorkbenchGridAdapter(activity);
		workbenchGrid.setAdapter(workbenchAdapter);
		approvalNumView = (TextView) view.findViewById(R.id.home_new_layout_supervisor_audit_num); // 待审批消息数
		progressNumView = (TextView) view.findViewById(R.id.home_new_layout_latest_progress_num); // 待提交消息数
		difficultProblemsLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_difficult_problems); // 疑难问题
		problemNumView = (TextView) view.findViewById(R.id.home_new_layout_difficult_problems_num); // 疑难问题消息数
		bannerContainer = (RelativeLayout) view.findViewById(R.id.PicturePlay); // 轮播图的容器
		myAttentionLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_my_attention); // 我的关注
		urbanConstructionLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_urban_construction); // 城建统计
		taskListLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_task_list); // 任务列表
		projectLegendLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_project_legend); // 项目图例
		wantPublishLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_want_publish); // 我要发布
		workDynamicsLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_work_dynamics); // 工作动态
		supervisorAuditLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_supervisor_audit); // 待审核
		dataStatisticsLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_data_statistics);	// 数据统计
		latestProgressLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_latest_progress); // 进度填报
		baoProjectLayout = (LinearLayout) view.findViewById(R.id.home_new_layout_bao_project);
	}
	
	/**
	 * Passing this compiles only because the fragment is a View.OnClickListener through
	 * BaseFragment; all tiles then share onClick.
	 */
	private void setClickListeners() {
		workbenchGrid.setOnItemClickListener(this);
		baoProjectLayout.setOnClickListener(this);
		latestProgressLayout.setOnClickListener(this);
		dataStatisticsLayout.setOnClickListener(this);
		difficultProblemsLayout.setOnClickListener(this);
		supervisorAuditLayout.setOnClickListener(this);
		workDynamicsLayout.setOnClickListener(this);
		wantPublishLayout.setOnClickListener(this);
		projectLegendLayout.setOnClickListener(this);
		taskListLayout.setOnClickListener(this);
		myAttentionLayout.setOnClickListener(this);
		urbanConstructionLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		// Ids with no case here get only the super.onClick behaviour.
		switch (v.getId()) {
		case R.id.home_new_layout_work_dynamics: // 工作动态
			intent = new Intent(activity, WebInfoActivity.class);
			intent.putExtra("title", "工作动态");
			// User id and token are read again through getUser on every click and appended as path
			// segments.
			intent.putExtra("url", "http://pm.example/index.php?s=/Jmobile/WorkDynamic/lists/user_id/" + getUser(activity).getUserId() + "/token/" + getUser(activity).getToken());
			startActivity(intent);
			break;
		case R.id.home_new_layout_difficult_problems: // 疑难问题
			intent = new Intent(activity, DifficultProblemsListActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.home_new_layout_urban_construction: // 城建统计
			intent = new Intent(activity, UrbanConstructionListActivity.class);
			intent.putExtra("fromActivity", "urbanConstruction");
			startActivity(intent);
			break;
		case R.id.home_new_layout_latest_progress: // 进度填报
			startActivity(new Intent(activity, LatestProgressListActivity.class));
			break;
		case R.id.home_new_layout_project_legend: // 项目图例
			startActivity(new Intent(activity, ProjectLegendActivity.class));
			break;
		case R.id.home_new_layout_data_statistics: // 数据统计
			startActivity(new Intent(activity, DataStatisticsListActivity.class));
			break;
		case R.id.home_new_layout_supervisor_audit: // 待审核
			startActivity(new Intent(activity, SupervisorAuditActivity.class));
			break;
		// Opens the same list as the urban construction tile and differs only in the fromActivity
		// extra, "baoProject" instead of "urbanConstruction".
		case R.id.home_new_layout_bao_project: // 城建统计
			intent = new Intent(activity, UrbanConstructionListActivity.class);
			intent.putExtra("fromActivity", "baoProject");
			startActivity(intent);
			break;
		case R.id.home_new_layout_task_list: // 任务列表
			// Only the exact string "1" grants access; a null homeStats (request not yet answered
			// or failed) and any other value show the toast.
			if (homeStats != null && "1".equals(homeStats.getTaskPower())) {
				startActivity(new Intent(activity, MineTaskListActivity.class));
			} else {
				showToast("您没有此项权限", activity);
			}
			break;
		case R.id.home_new_layout_want_publish: // 我要发布
			startActivity(new Intent(activity, PublishActivity.class));
			break;
		case R.id.home_new_layout_my_attention: // 我的关注
			startActivity(new Intent(activity, CollectionActivity.class));
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// 待审批1  待提交2  任务列表3  我要发布4 我的关注5 例会纪要6  政策法规7  数据统计8
		Intent intent;
		// The item is looked up by the row id cast to int, and its sign string picks the screen;
		// for example sign "7" opens WebInfoActivity with the policy page, while a sign outside
		// "1" to "8" does nothing.
		if ("1".equals(workbenchItems.get((int) id).getSign())) {
			startActivity(new Intent(activity, SupervisorAuditActivity.class));
		} else if ("2".equals(workbenchItems.get((int) id).getSign())) {
			// Sign "2" goes to the same destination and extra as the baoProject tile in onClick.
			intent = new Intent(activity, UrbanConstructionListActivity.class);
			intent.putExtra("fromActivity", "baoProject");
			startActivity(intent);
		} else if ("3".equals(workbenchItems.get((int) id).getSign())) {
			startActivity(new Intent(activity, MineTaskListActivity.class));
		} else if ("4".equals(workbenchItems.get((int) id).getSign())) {
			startActivity(new Intent(activity, PublishActivity.class));
		} else if ("5".equals(workbenchItems.get((int) id).getSign())) {
			startActivity(new Intent(activity, CollectionActivity.class));
		} else if ("6".equals(workbenchItems.get((int) id).getSign())) {
			startActivity(new Intent(activity, MeetingSummaryListActivity.class));
		} else if ("7".equals(workbenchItems.get((int) id).getSign())) {
			intent = new Intent(activity, WebInfoActivity.class);
			intent.putExtra("title", "政策法规");
			intent.putExtra("url", "http://pm.example/index.php?s=/Jmobile/Policy/condition/user_id/" + getUser(activity).getUserId() + "/token/" + getUser(activity).getToken());
			startActivity(intent);
		} else if ("8".equals(workbenchItems.get((int) id).getSign())) {
			startActivity(new Intent(activity, CapitalStatisticsListActivity.class));
		}
	}
	
	// 点击右侧按钮，跳转到HomeActivity
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		// Opens HomeActivity after the base class has handled the button.
		startActivity(new Intent(activity, HomeActivity.class));
	}
	
	/**
	 * Fills bannerContainer either with a single static image or with a MyViewPager carousel plus
	 * dots. Height is 0.3746 of the screen width, truncated to int; for example a 1080 px wide
	 * screen gives 404.568, so 404 px.
	 */
	private void setupBanner() {
		// An empty list does not match here and falls to the carousel branch, which builds a pager
		// with no pages and hides the dots.
		if(bannerImages != null && bannerImages.size() == 1){ // 只有一张图片则不进行轮播
			bannerContainer.removeAllViews();
			final ImageView imageView = bannerImages.get(0);
			int screenWidth = (int) getScreenWidth(activity);
			// The container's own LayoutParams object gets the new width and height and is then
			// handed to the image view, so both hold the same instance.
			ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
			params.width = screenWidth;
			params.height = (int) (screenWidth*0.3746);
			imageView.setLayoutParams(params);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, WebInfoActivity.class);
					intent.putExtra("title", "详情");
					intent.putExtra("url", "http://pm.example/index.php?s=/Jmobile/WorkDynamic/detail/work_dynamic_id/"
							+ workDynamics.get(0).getId());
					startActivity(intent);
				}
			});
			bannerContainer.addView(bannerImages.get(0));
		} else {
			// A fresh carousel layout is inflated on every call, and dotLayout is pointed at it so
			// setupDots fills the dots of this new layout.
			View view = LayoutInflater.from(activity).inflate(R.layout.viewpager_round_layout, null);
			LinearLayout pictureImageLayout = (LinearLayout) view.findViewById(R.id.carousel_image_layout);
			pictureImageLayout.removeAllViews();
			dotLayout = (LinearLayout) view.findViewById(R.id.image_round_layout);
			int screenWidth = (int) getScreenWidth(activity);
			ViewGroup.LayoutParams params = pictureImageLayout.getLayoutParams();
			params.width = screenWidth;
			params.height = (int) (screenWidth*0.3746);
			pictureImageLayout.setLayoutParams(params);
			bannerPager = new MyViewPager(activity);
			// Must follow the creation of bannerPager, because setupDots ends by calling
			// bannerPager.setDots.
			setupDots();
			bannerPager.setImages(bannerImages);
			bannerPager.setAdapter(new PictureAdapter(bannerImages));
			// Integer.MAX_VALUE/2 is 1073741823; the pager opens at that position.
			bannerPager.setCurrentItem(Integer.MAX_VALUE/2); // 默认跳转到中间
			pictureImageLayout.addView(bannerPager);
			bannerPager.setOnImageItemClickListener(this);
			// Clearing before adding keeps repeated loads from onResume or onHiddenChanged from
			// stacking several banners.
			bannerContainer.removeAllViews();
			bannerContainer.addView(view);
		}
	}
	
	/**
	 * Creates one dot per banner image, with the first focused and the rest normal, and passes the
	 * list to the pager. Dots are visible only when there are at least two images; the 20 left
	 * margin is in raw pixels.
	 */
	private void setupDots() {    
        List<ImageView> dots = new ArrayList<ImageView>();    
        dotLayout.removeAllViews();    
        
        if(bannerImages.size()>1){
        	dotLayout.setVisibility(View.VISIBLE);
        }else{
        	dotLayout.setVisibility(View.INVISIBLE);
        }
        
         for (int i = 0; i < bannerImages.size(); i++) {
            ImageView dot = new ImageView(activity);    
            if(i == 0){
                dot.setImageResource(R.mipmap.dot_focus);	
          	}else{
          		dot.setImageResource(R.mipmap.dot_normal);	
          	}
            dots.add(dot); 
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 20;     
            dotLayout.addView(dot, params);    	
        }    
        bannerPager.setDots(dots);
	} 
	
	// 获取屏幕宽度
	private static float getScreenWidth(Context context) {
		// Reads the default display's width in pixels; callers cast the float back to int.
		WindowManager WM = (WindowManager) context           
				.getSystemService(Context.WINDOW_SERVICE); 
		DisplayMetrics DM = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(DM);
		return DM.widthPixels;
	}
	
	@Override
	public void onItemClick(int pos) {
		// Callback from MyViewPager.ImageClickListener; pos is used directly as an index into
		// workDynamics.
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("title", "详情");
		intent.putExtra("url", "http://pm.example/index.php?s=/Jmobile/WorkDynamic/detail/work_dynamic_id/"
				+ workDynamics.get(pos).getId());
		startActivity(intent);
	}
	
	// 获取轮播图数据
	public void getAdvData(boolean autoShowDialog) {
		// autoShowDialog goes into the request's canBeCancel argument, and showLoading is always
		// true here.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		new DynamicListRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, autoShowDialog)
				.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/WorkDynamic/index",
						params);
	}
	
	// 加载轮播图片
	private void loadBannerImages() {
		// A new list replaces the previous one on each load, with one CENTER_CROP view per work
		// dynamic whose main image is loaded by the inherited displayImageView.
		bannerImages = new ArrayList<ImageView>();
		for (int i = 0; i < workDynamics.size(); i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			displayImageView(workDynamics.get(i).getMain_img(), imageView);
			bannerImages.add(imageView);
		}
		setupBanner();
	}
	
	// 获取权限信息和首页消息数
	private void requestPermission() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		// Unlike getAdvData, this one always passes false for the cancel flag.
		new PermissionRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, false)
				.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Permission/index", params);
	}

	// 获取首页待审批和待提交消息数请求
	private class PermissionRequest extends ApiRequest<UserInfo> {

		public PermissionRequest(Activity activity, String loadingText, boolean showLoading,
				boolean canBeCancel) {
			super(activity, loadingText, showLoading, canBeCancel);
		}

		@Override
		public UserInfo parJson(JSONObject jsonObject) {
			UserInfo info = null;
			try {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				info = new UserInfo();
				info.setTaskPower(dataObject.getString("task_power")); // 有无任务权限
				info.setProgressReportPower(dataObject.getString("progress_report_power")); // 有无进度填报权限
				info.setApproval_num(dataObject.getString("approval_num"));
				info.setProgress_num(dataObject.getString("progress_num"));
				info.setProblem_num(dataObject.isNull("problem_num") ? "" : dataObject.getString("problem_num")); //疑难问题消息数
			} catch (JSONException e) {
				e.printStackTrace();
				// onSuccess checks this inherited lastError before using the result, so a parse
				// failure leaves the views as they were.
				lastError = new VolleyError("JSON解析错误");
				info = null;
			}
			return info;
		}

		@Override
		public void onSuccess(UserInfo result) {
			if (lastError == null && result != null) {
				homeStats = result;
				// A count is shown only when it is non-empty and not "0"; for example "3" shows 3,
				// "0" and "" hide the view, and "00" is not equal to "0" so it is shown as "00".
				if (!StringUtils.isEmpty(homeStats.getApproval_num()) && !"0".equals(homeStats.getApproval_num())) {
					approvalNumView.setText(homeStats.getApproval_num());
					approvalNumView.setVisibility(View.VISIBLE);
				} else {
					approvalNumView.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(homeStats.getProgress_num()) && !"0".equals(homeStats.getProgress_num())) {
					progressNumView.setText(homeStats.getProgress_num());
					progressNumView.setVisibility(View.VISIBLE);
				} else {
					progressNumView.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(homeStats.getProblem_num()) && !"0".equals(homeStats.getProblem_num())) {
					problemNumView.setText(homeStats.getProblem_num());
					problemNumView.setVisibility(View.VISIBLE);
				} else {
					problemNumView.setVisibility(View.GONE);
				}
				// The refreshed stats are passed to saveStatus together with the activity.
				saveStatus(homeStats, activity);
			}
		}

		/**
		 * Failures are ignored, so the counts and homeStats keep their previous values.
		 */
		@Override
		public void onFailed(VolleyError error) {

		}
	}
	
	// 请求轮播图数据
	private class DynamicListRequest extends ApiRequest<List<NewsSummary>> {

		public DynamicListRequest(Activity activity, String loadingText,
				boolean showLoading, boolean canBeCancel) {
			super(activity, loadingText, showLoading, canBeCancel);
			
		}

		@Override
		public List<NewsSummary> parJson(JSONObject jsonObject) {
			List<NewsSummary> newsList = null;
			try {
				// org.json reads "data" as a string, then fastjson maps that JSON array text to
				// NewsSummary objects; a missing "data" key throws and sets lastError.
				newsList = JSON.parseArray(jsonObject.getString("data"), NewsSummary.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return newsList;
		}

		@Override
		public void onSuccess(List<NewsSummary> result) {
			// Only a parsed list replaces workDynamics and rebuilds the banner; lastError or a
			// null result leaves the old banner.
			if (lastError == null && result != null) {
				workDynamics = result;
				loadBannerImages();
			}
		}

		@Override
		public void onFailed(VolleyError error) {

		}
	}
	
	// 获取权限列表
	private void requestPermissionList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		new PermissionListRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, false)
				.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Permission/index_list", params);
	}
	// 获取权限列表请求
	private class PermissionListRequest extends ApiRequest<List<MenuItem>> {

		public PermissionListRequest(Activity activity, String loadingText, boolean showLoading,
				boolean canBeCancel) {
			super(activity, loadingText, showLoading, canBeCancel);
		}

		@Override
		public List<MenuItem> parJson(JSONObject jsonObject) {
			List<MenuItem> items = null;
			try {
				// Same parsing as the banner request, but into MenuItem objects for the workbench
				// grid.
				items = JSON.parseArray(jsonObject.getString("data"), MenuItem.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return items;
		}

		@Override
		public void onSuccess(List<MenuItem> result) {
			// Shows the grid and hides the placeholder, then scrolls to the top so the new content
			// starts in view.
			if (lastError == null && result != null) {
				workbenchGrid.setVisibility(View.VISIBLE);//设置可见
				noDataLayout.setVisibility(View.GONE);
				workbenchItems = result;
				workbenchAdapter.setList(workbenchItems);
				scrollView.scrollTo(0, 0); // 视图移到顶部
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			workbenchGrid.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	// 获取桌面角标消息总数
	private void requestBadgeCount() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		new BadgeCountRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, false)
				.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Permission/all_num", params);
	}
		
	
	private class BadgeCountRequest extends ApiRequest<String> {

		public BadgeCountRequest(Activity activity, String loadingText,
				boolean showLoading, boolean canBeCancel) {
			super(activity, loadingText, showLoading, canBeCancel);
		}

		@Override
		public String parJson(JSONObject jsonObject) {
			String num = null;
			try {
				// Returns data.all_num as a string; a missing object or key sets lastError and
				// yields null.
				num = jsonObject.getJSONObject("data").getString("all_num");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return num;
		}

		@Override
		public void onSuccess(String result) {
			if (lastError == null && result != null) {
				try {
					// Surrounding whitespace is trimmed before parsing, so " 12 " sets a badge of
					// 12; text that is not an integer is caught and only logged, leaving the badge
					// unchanged.
					BadgeUtils.setBadgeCount(activity, Integer.valueOf(result.trim())); // 设置桌面角标
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {

		}
	}
	
	@Override
	public void onResume() {
		// Each return to the foreground refreshes the counts, banner, menu and badge.
		super.onResume();
		requestPermission();
		getAdvData(false);
		requestPermissionList();
		requestBadgeCount();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// The hidden flag is not checked, so both hiding and showing the fragment refresh counts,
		// banner and menu; the badge total is not requested here.
		super.onHiddenChanged(hidden);
		requestPermission();
		getAdvData(false);
		requestPermissionList();
	}
}
