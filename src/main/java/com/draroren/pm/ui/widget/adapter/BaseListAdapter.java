package com.draroren.pm.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.UserInfo;
import com.draroren.pm.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 列表适配器基类：持有列表数据，加载网络图片，读取登录用户
 * 
 * 
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> items;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 加载中、无地址、失败时都显示默认图
	private DisplayImageOptions placeholderOptions;
	// 只在无地址或失败时显示默认图
	private DisplayImageOptions defaultOptions;
	// 用户头像
	private DisplayImageOptions userOptions;

	public BaseListAdapter(Context context) {
		this.context = context;
		placeholderOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon)
				.showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.default_icon)
				.showImageOnFail(R.mipmap.default_icon)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		userOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_default)
				.showImageForEmptyUri(R.mipmap.icon_default)
				.showImageOnFail(R.mipmap.icon_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 设置数据并刷新列表
	 */
	public void setList(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * 清空列表（调用方的集合不受影响）
	 */
	public void clear() {
		items = null;
		notifyDataSetChanged();
	}

	public void loadPlaceholderImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, placeholderOptions);
	}

	public void loadDefaultImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, defaultOptions);
	}

	public void displayUserImageView(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, userOptions);
	}

	public void showToast(String msg, Activity act) {
		if (act != null && !StringUtils.isEmpty(msg)) {
			Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 当前登录用户
	 */
	public UserInfo getUserInfo() {
		SharedPreferences shared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		UserInfo user = new UserInfo();
		user.setUserId(shared.getString("user_id", null));
		user.setUserRealName(shared.getString("user_name", null));
		user.setTel(shared.getString("tel", null));
		user.setToken(shared.getString("token", null));
		return user;
	}

	/**
	 * 数据修改权限（"1"：可修改）
	 */
	public String getDataChangePower() {
		SharedPreferences shared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		return shared.getString("data_change_power", "0");
	}
}
