/*
 * Shows the signed-in user's profile page: avatar, name, department, phone, app version, and entry
 * rows whose visibility depends on the user's task and progress-report powers. Every row click
 * goes through one onClick, which opens another screen, logs off, checks the version or starts
 * picking a new avatar. Changing the avatar is a chain of steps: the picker result (2017) starts a
 * crop, the crop result (2018) loads the cropped file and uploads it, and the uploaded URL is then
 * posted to the server and saved locally. A count badge is fetched from the server when the
 * fragment starts, whenever its hidden state changes, and when the at-me row is clicked.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.UserInfo;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.CircelImageView;
import com.draroren.pm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the class declares a constructor with an
 * argument alongside the empty one.
 */
@SuppressLint("ValidFragment")
public class MineFragment extends BaseFragment
{
	private CircelImageView userImage;//用户头像
	private RelativeLayout updatePassLayout;//修改密码
	private RelativeLayout feedbackLayout;//意见反馈
	private RelativeLayout aboutLayout;//关于
	private RelativeLayout logOffLayout;//注销登录
	private RelativeLayout progressUpdateRLayout;//进度报告
	private RelativeLayout taskListRLayout;//任务列表
	private LinearLayout taskAndProgressLayout;//两个小布局
	private LinearLayout progressUpdateLayout;//进度报告
	private LinearLayout taskListLayout;//任务列表
	private TextView updateVersionText;//更新版本
	private RelativeLayout updateVersionLayout;//更新版本
	private LinearLayout responsibleLayout;
	private TextView usernameText;//用户姓名
	private TextView departmentText;//部门名称
	private TextView telText;//手机号

	/**
	 * Badge for the count fetched by requestNotCount; it is blank whenever the count is "0",
	 * cannot be parsed, or the request fails.
	 */
	private TextView notCountText;
	private RelativeLayout atMeLayout;

	private RelativeLayout collectionLayout;
	private RelativeLayout scavengingCachingLayout;//扫除缓存
	/**
	 * Read only by disStatus; showValue reads the user through getUser(activity) instead.
	 */
	private UserInfo user;
	/**
	 * Path of the cropped avatar file, set when the 2018 crop result arrives, just before the file
	 * is uploaded.
	 */
	private String photoPath;

	public MineFragment()
	{

	}
	/**
	 * Stores the host activity in the inherited field that the user lookups, intents and request
	 * objects in this class all use.
	 */
	public MineFragment(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// initView must run before setListener, because it assigns the views that setListener
		// attaches listeners to; requestNotCount runs last because its callbacks write into
		// notCountText.
		initView();
		setListener();
		requestNotCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.mine_layout, null);
	}

	public void initView()
	{
		View view = getView();
		userImage = (CircelImageView)view.findViewById(R.id.mine_layout_img);
		taskAndProgressLayout = (LinearLayout)view.findViewById(R.id.two_mine_layout);
		scavengingCachingLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_scavenging_caching);
		taskListRLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_task_list_r);
		progressUpdateRLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_progress_update_r);
		responsibleLayout = (LinearLayout)view.findViewById(R.id.mine_layout_responsible);
		updatePassLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_update_pass);
		logOffLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_log_off);
		progressUpdateLayout = (LinearLayout)view.findViewById(R.id.mine_layout_progress_update);
		taskListLayout = (LinearLayout)view.findViewById(R.id.mine_layout_task_list);
		aboutLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_about);
		feedbackLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_feedback);
		atMeLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_at_me);
		collectionLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_collection);
		updateVersionLayout = (RelativeLayout)view.findViewById(R.id.mine_layout_update_version);
		updateVersionText = (TextView)view.findViewById(R.id.mine_layout_update_version_txt);
		usernameText = (TextView)view.findViewById(R.id.mine_layout_username);
		departmentText = (TextView)view.findViewById(R.id.mine_layout_department);
		telText = (TextView)view.findViewById(R.id.mine_layout_tel);
		notCountText = (TextView)view.findViewById(R.id.has_not_count);
		// Clear the badge until the first count response arrives.
		notCountText.setText("");

		showValue();
	}

	public void showValue()
	{
		// Each getUser call reads the current user again; the department falls back to a fixed
		// placeholder text when its name is empty.
		displayUserImageView(getUser(activity).getImage(),userImage);
		usernameText.setText(getUser(activity).getUserRealName());
		departmentText.setText(StringUtils.isEmpty(getUser(activity).getDepartmentName())?"暂无部门":getUser(activity).getDepartmentName());
		telText.setText(getUser(activity).getTel());
		// 根据任务权限和进度报告权限决定显示哪些入口
		if("1".equals(getUser(activity).getTaskPower())&&"1".equals(getUser(activity).getProgressReportPower()))
		{
			// Both powers are "1": only the combined two-row block is hidden, so responsibleLayout
			// stays visible.
			taskAndProgressLayout.setVisibility(View.GONE);
		}
		else if("1".equals(getUser(activity).getTaskPower())&&"0".equals(getUser(activity).getProgressReportPower()))
		{
			// Task power "1" and progress power "0": the responsible block is hidden, and the
			// single task-list row is shown while the progress row is hidden.
			responsibleLayout.setVisibility(View.GONE);
			taskListRLayout.setVisibility(View.VISIBLE);
			progressUpdateRLayout.setVisibility(View.GONE);
		}
		else if("0".equals(getUser(activity).getTaskPower())&&"1".equals(getUser(activity).getProgressReportPower()))
		{
			// Task power "0" and progress power "1": the mirror case, which shows only the
			// progress-update row.
			responsibleLayout.setVisibility(View.GONE);
			taskListRLayout.setVisibility(View.GONE);
			progressUpdateRLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Any other pair, including null values because "1".equals(null) is false, hides both
			// blocks and leaves no task or progress entry.
			responsibleLayout.setVisibility(View.GONE);
			taskAndProgressLayout.setVisibility(View.GONE);
		}
		updateVersionText.setText(getLocalVersion(activity));
	}
	@Override
	public void onClick(View v)
	{
		// Handles clicks from the views wired in setListener; the task-list and progress entries
		// exist twice, once in the two-row block and once as single rows, and both copies open the
		// same activity.
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.mine_layout_update_pass)
			{
				startActivity(new Intent(activity, UpdatePassActivity.class));
			} else if (id == R.id.mine_layout_log_off)
			{
				logOff();
			} else if (id == R.id.mine_layout_progress_update)
			{
				startActivity(new Intent(activity, UpdateProjectStatusActivity.class));
			} else if (id == R.id.mine_layout_task_list)
			{
				startActivity(new Intent(activity, MineTaskListActivity.class));
			} else if(id == R.id.mine_layout_progress_update_r)
			{
				startActivity(new Intent(activity, UpdateProjectStatusActivity.class));
			} else if(id == R.id.mine_layout_task_list_r)
			{
				startActivity(new Intent(activity, MineTaskListActivity.class));
			} else if (id == R.id.mine_layout_feedback)
			{
				startActivity(new Intent(activity, MineFeedbackActivity.class));
			} else if(id == R.id.mine_layout_update_version)
			{
				checkVersion("mine", activity);
			} else if(id == R.id.mine_layout_about)
			{
				Intent intent = new Intent(activity, WebInfoActivity.class);
				intent.putExtra("title","关于");
				intent.putExtra("url", "http://pm.example/index.php?s=/Jmobile/AboutUs/index");
				startActivity(intent);
			} else if (id == R.id.mine_layout_at_me)
			{
				startActivity(new Intent(activity, AtMeActivity.class));
				requestNotCount();
			} else if (id == R.id.mine_layout_collection)
			{
				startActivity(new Intent(activity, CollectionActivity.class));
			} else if (id == R.id.mine_layout_img)
			{
					selectPhoto();
			} else if (id == R.id.mine_layout_scavenging_caching)
			{
					startActivity(
							new Intent(activity, ScavengingCachingActivity.class));
			}
	}

	/**
	 * Asks for confirmation first; only the positive button clears the stored user, which requires
	 * activity to be a BaseActivity, and then opens the login screen.
	 */
	private void logOff()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("注销登录");
		builder.setMessage("您确定要注销登录吗？");
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((BaseActivity) activity).clearUserInfo();
						Intent intent = new Intent(activity, LoginActivity.class);
						startActivity(intent);
					}
				});
		builder.create().show();

	}
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Runs for both hiding and showing, since hidden is not checked, so switching back to this
		// fragment fetches the badge count again.
		requestNotCount();
	}
	public void setListener()
	{
		scavengingCachingLayout.setOnClickListener(this);
		userImage.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		atMeLayout.setOnClickListener(this);
		taskListRLayout.setOnClickListener(this);
		progressUpdateRLayout.setOnClickListener(this);
		updatePassLayout.setOnClickListener(this);
		logOffLayout.setOnClickListener(this);
		progressUpdateLayout.setOnClickListener(this);
		taskListLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		updateVersionLayout.setOnClickListener(this);
	}

	@Override
	public void saveStatus(UserInfo userInfo, Activity activity)
	{
		// Writes both powers into the private "user_info" preferences; each put is committed
		// separately and synchronously.
		SharedPreferences preference = activity.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		preference.edit().putString("task_power",userInfo.getTaskPower()).commit();
		preference.edit().putString("progress_report_power",userInfo.getProgressReportPower()).commit();
	}
	/**
	 * Applies the same four-way visibility rules as showValue, but reads the powers from the user
	 * field rather than from getUser(activity).
	 */
	public void disStatus()
	{
		if("1".equals(user.getTaskPower())&&"1".equals(user.getProgressReportPower()))
		{
			taskAndProgressLayout.setVisibility(View.GONE);
		}
		else if("1".equals(user.getTaskPower())&&"0".equals(user.getProgressReportPower()))
		{
			responsibleLayout.setVisibility(View.GONE);
			taskListRLayout.setVisibility(View.VISIBLE);
			progressUpdateRLayout.setVisibility(View.GONE);
		}
		else if("0".equals(user.getTaskPower())&&"1".equals(user.getProgressReportPower()))
		{
			responsibleLayout.setVisibility(View.GONE);
			taskListRLayout.setVisibility(View.GONE);
			progressUpdateRLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			responsibleLayout.setVisibility(View.GONE);
			taskAndProgressLayout.setVisibility(View.GONE);
		}
	}

	private void requestNotCount()
	{
		Map<String,Object> fields  = new HashMap<>();
		// The only field sent to the server is the user id.
		fields.put("user_id", getUser(activity).getUserId());

		// Passes true for showWaitDialog and false for shouldCache.
		new NotCountRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, false).getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/MyMission/has_not_count_fans", fields);

	}

	private class NotCountRequest extends ApiRequest<String>
	{

		public NotCountRequest(Activity activity, String waitText, boolean showWaitDialog, boolean shouldCache)
		{
			super(activity, waitText, showWaitDialog, shouldCache);
		}

		@Override
		public String parJson(JSONObject json)
		{
			// A missing "data" object or "count" key sets lastError and returns null; onSuccess
			// then ignores the result and the badge keeps its current text.
			String count = null;
			try
			{
				JSONObject jsonObject = json.getJSONObject("data");
				count = jsonObject.getString("count");
			} catch (JSONException e)
			{
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");

			}
			return count;
		}

		@Override
		public void onSuccess(String result)
		{
			if (lastError == null && result != null)
			{

				// "0" blanks the badge; any other value, for example "3", is shown as it is.
				if ("0".equals(result))
				{
					notCountText.setText("");
				} else
				{
					notCountText.setText(result);
				}
			}
		}

		@Override
		public void onFailed(final VolleyError error)
		{

			// A failed request blanks the badge instead of leaving an old count on screen.
			notCountText.setText("");
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 2017：相册选图返回，2018：裁剪完成返回
		if (resultCode == Activity.RESULT_OK && data != null && requestCode == 2017 ) {
			List<String> albumList = null;
			ArrayList<String> albumPicutrePath = data.getStringArrayListExtra("picker_result");
			if (albumPicutrePath != null && albumPicutrePath.size() >= 1) {
				albumList =albumPicutrePath;
				String path = "";
				path = albumList.get(0);
				cropImageUriAfterKikat(Uri.fromFile(new File(path)));

			}

		}else if(resultCode == Activity.RESULT_OK  && requestCode == 2018)
		{
			// The crop result is read back from the fixed file pm.jpg in pmDir, shown at once, and
			// passed to submitImgTask for upload.
			File headFile = new File(pmDir,"pm.jpg");
			Uri uri = Uri.fromFile(headFile);
			Bitmap bit = decodeUriAsBitmap(uri);
			userImage.setImageBitmap(bit);
			photoPath = headFile.getPath();
			submitImgTask(photoPath);

		}
	}

	/**
	 * Receives the uploaded image's URL after the base class has handled it, and forwards it to
	 * the server as the user's avatar.
	 */
	@Override
	public void uploadImageOk(String imgUrl)
	{
		super.uploadImageOk(imgUrl);
		uploadUserImage(imgUrl);
	}
	private void uploadUserImage(String imgUrl)
	{
		Map<String,Object> fields  = new HashMap<>();
		fields.put("user_id", getUser(activity).getUserId());
		fields.put("image", imgUrl);

		// Unlike the count request, this one passes true for shouldCache.
		new UserImageRequest(activity, getResources().getString(R.string.please_wait_a_latter),true,true).getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Login/image",fields);
	}
	private class UserImageRequest extends ApiRequest<String>
	{

		public UserImageRequest(Activity activity, String waitText, boolean showWaitDialog, boolean shouldCache)
		{
			super(activity, waitText, showWaitDialog, shouldCache);
		}

		@Override
		public String parJson(JSONObject json)
		{
			// The URL used afterwards is the one the server returns in data.image, not the one
			// that was submitted.
			String url = null;
			try
			{
				JSONObject jsonObject = json.getJSONObject("data");
				url = jsonObject.getString("image");
			} catch (JSONException e)
			{
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");

			}
			return url;
		}

		@Override
		public void onSuccess(String result)
		{
			if(lastError == null&&result!=null)
			{
				// On success the returned URL is both saved with the user and shown in the avatar
				// view.
				MineFragment.this.showToast("修改成功",activity);
				saveUserPhoto(result,activity);
				displayUserImageView(result,userImage);
			}
		}

		@Override
		public void onFailed(final VolleyError error)
		{
			MineFragment.this.showToast(error.getMessage(), activity);
		}
	}
}
