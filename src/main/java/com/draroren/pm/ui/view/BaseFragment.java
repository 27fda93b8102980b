/*
 * Shared base for the app's fragments: it binds a common title bar from the subclass layout, sends
 * its clicks to overridable hook methods, and bundles helpers for image display, user and version
 * data in SharedPreferences, dialogs, runtime permissions and photo handling. Call order matters:
 * onCreateView builds the image options, onActivityCreated looks up the title views and attaches
 * listeners, and onResume fills the activity field and registers the push alias. Photos move
 * through a chain: selectPhoto checks permissions, choisePhoto opens the picker, selectPhotoOk
 * compresses a file and hands it to compressOk, and submitImgTask uploads it, reporting through
 * uploadImageOk or uploadImageFailed. Version checks run checkVersion, then VersionCheckTask, then
 * showUpdateDialog, and store both version strings in the "version_info" preferences.
 */
package com.draroren.pm.ui.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.compress.CompressListener;
import com.draroren.pm.compress.ImageCompressor;
import com.draroren.pm.core.entity.UserInfo;
import com.draroren.pm.core.entity.VersionInfo;
import com.draroren.pm.core.entity.ViewFlowEntity;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.photopicker.PhotoPickerActivity;
import com.draroren.pm.ui.widget.CircleFlowIndicator;
import com.draroren.pm.ui.widget.ViewFlow;
import com.draroren.pm.ui.widget.WaitDialog;
import com.draroren.pm.ui.widget.adapter.ViewFlowAdapter;
import com.draroren.pm.utils.Logger;
import com.draroren.pm.utils.MediaFileUtils;
import com.draroren.pm.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes an Activity. When the system recreates
 * the fragment it uses the no-argument constructor instead, which is why onCreate and onResume
 * refill activity from getActivity.
 */
@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment implements View.OnClickListener, ViewFlowAdapter.ImageClickListener {

    private TextView titleTxt;
    public LinearLayout leftBtn;
    public TextView rightBtn;
    public TextView rightImgBtn;

    /**
     * Shared ImageLoader singleton; the three display methods pass it a different option set built
     * in onCreateView.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Computed from the runtime class, so each subclass gets its own log tag.
     */
    public final String tag = Logger.getTag(getClass());

    /**
     * Set by the Activity constructor or later from getActivity. hideKeyboard(), the permission
     * checks, choisePhoto, the dialogs and the upload tasks read this field, so it must be filled
     * before they run.
     */
    public Activity activity;

    private TextView leftBtnText;
    protected DisplayImageOptions imageOptions;
    protected DisplayImageOptions userIconOptions;
    protected DisplayImageOptions userImageOptions;
    private RelativeLayout titleLayout;
    /**
     * Root folder on shared external storage. pmDir is a subfolder of it; choisePhoto creates
     * both, and the crop output pm.jpg is written into pmDir.
     */
    public static final String appDir = Environment.getExternalStorageDirectory().getPath() + "/draroren/";
    public static final String pmDir = appDir+"pm/";

    protected File tempFile = null;
    /**
     * Target file for a camera capture, set in showSelectPhotoType just before the camera intent
     * is sent.
     */
    protected File photoFile;

    private ProgressBar progressBar;
    private TextView titleImgToBtn;
    private ViewFlowAdapter imageAdapter;
    private CircleFlowIndicator flowIndicator;
    private ViewFlow viewFlow;

    /**
     * Created anew by each selectPhotoOk call and dismissed by the compression callbacks, on
     * success or on error.
     */
    private WaitDialog loadingDialog;
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Must stay equal to the case label 200 in onRequestPermissionsResult, or granted results
     * would fall through to super and the picker would not open.
     */
    public final int requestCode=200;
    private String pendingVersion;

    private TextView rightBtnLeft;

    /**
     * Used by the system when it recreates the fragment; activity then stays null until onCreate
     * or onResume fills it.
     */
    public BaseFragment() {
    }

    public BaseFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
            // Only after recreation: the no-argument constructor left activity null, so it is
            // taken from the host here.
            if (activity == null) {
                this.activity = getActivity();
            }
        }
        if (getActivity() == null) {
            this.onDestroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three option sets show a placeholder while loading, for an empty URI and on failure,
        // and cache in memory and on disk. RGB_565 stores 2 bytes per pixel instead of 4 for
        // ARGB_8888. A subclass that overrides onCreateView must call super, or the display
        // methods get null options.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_icon)
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Same settings as imageOptions except the placeholder, which is icon_default.
        userIconOptions=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_default)
                .showImageForEmptyUri(R.mipmap.icon_default)
                .showImageOnFail(R.mipmap.icon_default)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        userImageOptions=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_icon)
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The base supplies no layout; the subclass's view is what initViews later searches
        // through getView().
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because setClickListeners attaches to the fields it fills.
        initViews();
        setClickListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not save any state
    }

    /**
     * Requires getView() to be non-null, so the subclass must have returned a view. Ids missing
     * from the layout leave their field null. The setters below do not check for null, so a
     * subclass should call only those whose view its layout has.
     */
    private void initViews() {
        View v = getView();
        viewFlow = (ViewFlow) v.findViewById(R.id.viewflow);
        flowIndicator = (CircleFlowIndicator) v
                .findViewById(R.id.viewflowindic);
        titleLayout = (RelativeLayout) v.findViewById(R.id.title_layout);
        titleTxt = (TextView) v.findViewById(R.id.title_txt);

        leftBtn = (LinearLayout) v.findViewById(R.id.left_btn);
        leftBtnText = (TextView) v.findViewById(R.id.left_btn_text);
        titleImgToBtn = (TextView) v.findViewById(R.id.title_img_to);
        rightBtn = (TextView) v.findViewById(R.id.right_btn);
        rightBtnLeft = (TextView) v.findViewById(R.id.right_btn_left);
        rightImgBtn = (TextView) v.findViewById(R.id.right_btn_img);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
    }

    public void setTitle(String title) {
        titleTxt.setText(title);
    }

    public void setTitleColor(int color) {
        titleTxt.setTextColor(color);
    }

    public void setTitle(int title) {
        titleTxt.setText(title);
    }

    public void setLeftBtnVisible() {
        leftBtn.setVisibility(View.VISIBLE);
    }

    public void setTitleImgToBtnVisible() {
        titleImgToBtn.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees the view's space in the layout, unlike the INVISIBLE setters further down.
     */
    public void setTitleImgToBtnGone() {
        titleImgToBtn.setVisibility(View.GONE);
    }

    public void setLeftBtnBg(int resId) {
        leftBtn.setBackgroundResource(resId);
    }

    public void setRightImgBtnVisible() {
        rightImgBtn.setVisibility(View.VISIBLE);
    }

    public void setRightBtnVisible() {
        rightBtn.setVisibility(View.VISIBLE);
    }
    public void setRightBtnLeftVisible() {
        rightBtnLeft.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE hides the button but keeps its space, so the title layout does not shift.
     */
    public void setRightBtnInVisible() {
        rightBtn.setVisibility(View.INVISIBLE);
    }
    public void setRightBtnLeftInVisible() {
        rightBtnLeft.setVisibility(View.INVISIBLE);
    }

    public void setLeftBtnText(String title) {
        leftBtnText.setText(title);
    }

    public void setRightBtnText(String title) {
        rightBtn.setText(title);
    }
    public void setRightBtnLeftText(String title) {
        rightBtnLeft.setText(title);
    }

    public void setRightBtnText(int title) {
        rightBtn.setText(title);
    }

    /**
     * The null checks let layouts leave out any of these views; this fragment is the single
     * listener for all of them.
     */
    private void setClickListeners() {
        if (leftBtn != null)
            leftBtn.setOnClickListener(this);
        if (rightBtn != null)
            rightBtn.setOnClickListener(this);
        if (rightBtnLeft != null)
            rightBtnLeft.setOnClickListener(this);
        if (rightImgBtn != null)
            rightImgBtn.setOnClickListener(this);
        if(titleTxt!=null)
            titleTxt.setOnClickListener(this);
    }

    public void setRightBtnBg(int resId) {
        rightBtn.setBackgroundResource(resId);
    }

    public void setRightImgBtnBg(int resId) {
        rightImgBtn.setBackgroundResource(resId);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the hook methods below; clicks on any other id are ignored.
        int id = v.getId();

        if (id == R.id.left_btn) {
            leftBtnOnclick();
        } else if (id == R.id.right_btn ) {
            rightBtnOnclick();
        }else if (id == R.id.right_btn_left) {
            rightBtnLeftOnclick();
        } else if (id == R.id.right_btn_img) {
            rightImgBtnOnclick();
        } else if (id == R.id.title_txt) {
            TitleTxtOnclick();
        }
    }

    /**
     * Empty hook for title clicks; subclasses override it. The next three hooks work the same way
     * for their buttons.
     */
    public void TitleTxtOnclick(){

    }

    public void rightBtnOnclick() {
    }

    public void rightBtnLeftOnclick() {
    }

    public void rightImgBtnOnclick() {
    }

    /**
     * Default back action: it sets the window to keep the keyboard hidden, then finishes the host
     * activity. This uses the activity field, so that field must already be set.
     */
    public void leftBtnOnclick() {
        hideKeyboard();
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers fragments built with the no-argument constructor whose onCreate had no saved
        // state.
        if (activity == null)
            activity = getActivity();

        // Acts only if some view in the activity holds focus.
        hideKeyboard(activity);
        // Paired with the onPageEnd call in onPause; both pass the same simple class name.
        com.c.a.c.onPageStart(this.getClass().getSimpleName());
        // Runs on every resume, but only when a user id is stored, that is, after saveUser has
        // run.
        if(!StringUtils.isEmpty(getUser(getActivity()).getUserId())) {
            jpSetAlias(getUser(getActivity()).getUserId(), getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.c.a.c.onPageEnd(this.getClass().getSimpleName());
    }

    public void dismissLayout() {
        if (titleLayout != null)
            titleLayout.setVisibility(View.GONE);
    }

    /**
     * A null activity or an empty message shows nothing. The toast is built on the application
     * context.
     */
    public void showToast(String msg, Activity act) {
        if (act != null && !StringUtils.isEmpty(msg)) {
            Toast.makeText(act.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses imageOptions, so the placeholder is default_icon. The listener overrides only call
     * super and the progress callback is empty.
     */
    public void displayImageView(String imgUri, ImageView imageView) {
        imageLoader.displayImage(imgUri, imageView, imageOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                super.onLoadingStarted(arg0, arg1);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                super.onLoadingFailed(arg0, arg1, arg2);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                super.onLoadingComplete(arg0, arg1, arg2);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                super.onLoadingCancelled(arg0, arg1);
            }

        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
    }

    /**
     * Same as displayImageView but with userIconOptions, so the placeholder is icon_default.
     */
    public void displayUserImageView(String imgUri, ImageView imageView) {
        imageLoader.displayImage(imgUri, imageView, userIconOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                super.onLoadingStarted(arg0, arg1);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                super.onLoadingFailed(arg0, arg1, arg2);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                super.onLoadingComplete(arg0, arg1, arg2);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                super.onLoadingCancelled(arg0, arg1);
            }

        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
    }


    /**
     * Same as displayImageView but with userImageOptions.
     */
    public void displayUserImage(String imgUri, ImageView imageView) {
        imageLoader.displayImage(imgUri, imageView, userImageOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                super.onLoadingStarted(arg0, arg1);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                super.onLoadingFailed(arg0, arg1, arg2);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                super.onLoadingComplete(arg0, arg1, arg2);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                super.onLoadingCancelled(arg0, arg1);
            }

        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
    }


    /**
     * Reads the two strings written by saveVersionInfo; a key that was never written comes back as
     * "".
     */
    public VersionInfo getVersion(Activity act) {
        SharedPreferences shared = act.getSharedPreferences("version_info", Context.MODE_PRIVATE);
        VersionInfo info = new VersionInfo();
        info.setLocalVersion(shared.getString("localVersion", "") + "");
        info.setVersion_code(shared.getString("serverVersion", "") + "");
        return info;
    }

    /**
     * KitKat and later use ACTION_OPEN_DOCUMENT, older systems ACTION_GET_CONTENT. The aspect,
     * output and return-data extras are hints for the app that handles the intent;
     * CATEGORY_OPENABLE asks only for content that can be opened as a stream.
     */
    @SuppressLint("InlinedApi")
    public Intent getPhotoPickIntent() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, null);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        intent.setType("image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * The parameter is only stored. The local version is saved with "0.0" as the server version
     * before the request, so the preferences hold the current local version even if the request
     * never returns.
     */
    public void checkVersion(String permissions, Activity activity) {
        pendingVersion =permissions;
        saveVersionInfo(getLocalVersion(activity), "0.0", activity);
        checkServerVersion(activity);
    }

    /**
     * Returns the package's versionName, or null if the package lookup fails.
     */
    public String getLocalVersion(Activity activity) {
        String versionName = null;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Wrapper that only starts the network request; the reply arrives in
     * VersionCheckTask.onSuccess.
     */
    private void checkServerVersion(Activity activity) {

        requestVersionUpdate(activity);
    }


    /**
     * Called from VersionCheckTask with the parsed server reply.
     */
    private void showUpdateDialog(final VersionInfo versionInfo, final Activity activity) {
        try {
            String localVersion = getLocalVersion(activity);
            String srvVersion = versionInfo.getVersion_code();
            // Both versions are stored before comparing, so getVersion reflects the latest server
            // reply even when no dialog is shown.
            saveVersionInfo(localVersion, srvVersion, activity);
            // compare returns true when the server version is newer. For example, local "1.2" and
            // server "1.3" show the dialog.
            if (compare(localVersion, srvVersion)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.update_hint));
                builder.setMessage(versionInfo.getContent());
                builder.setPositiveButton(getString(R.string.right_update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The download is handed to UpdateService, which gets the app name
                                // and the download path from the reply.
                                Intent intent = new Intent(activity,
                                        UpdateService.class);
                                intent.putExtra("app_name", getResources()
                                        .getString(R.string.app_name));
                                intent.putExtra("url",
                                        versionInfo.getPath());
                                activity.startService(intent);
                                arg0.dismiss();
                                // For a forced update, DownLoadActivity is opened as well after
                                // the service is started.
                                if ("1".equals(versionInfo.getMust_update())) {
                                    Intent downloadIntent = new Intent(activity, DownLoadActivity.class);
                                    startActivity(downloadIntent);
                                }
                            }
                        });
                // A forced update ("1") cannot be dismissed with back. Its negative button exits
                // the app through BaseActivity.exitApp, which casts the host, so the host must be
                // a BaseActivity.
                if ("1".equals(versionInfo.getMust_update())) {
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.exit_app),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    ((BaseActivity) activity).exitApp();
                                }
                            });

                } else {
                    builder.setCancelable(true);
                    builder.setNegativeButton(getString(R.string.remind_me_latter),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    arg0.dismiss();
                                }
                            });

                }
                builder.create();
                builder.show();
            } else {
                // Shown when the server version is not newer; the toast tells the user the app is
                // already current.
                showToast("已是最新版本", activity);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(activity,
                    getString(R.string.check_version_error), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE. Each key is committed on its own editor, so each write is saved
     * synchronously.
     */
    private void saveVersionInfo(String localVersion, String serverVersion, Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences(
                "version_info", 0);
        Editor editor = shared.edit();
        editor.putString("localVersion", localVersion).commit();
        editor = shared.edit();
        editor.putString("serverVersion", serverVersion).commit();
    }

    /**
     * Sends the stored user id and AppConfig.token. The flags show a wait dialog that the user
     * cannot cancel.
     */
    private void requestVersionUpdate(Activity activity) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("token", AppConfig.token);
        new VersionCheckTask(activity, getResources().getString(R.string.please_wait_a_latter), true, false).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/VersionUpdate/index", params);
    }

    /**
     * Rebuilds the user from the "user_info" keys written by saveUser, saveUserPhoto and
     * saveStatus. Missing keys give null, except the two power flags, which default to "0".
     */
    public UserInfo getUser(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences(
                "user_info", 0);
        UserInfo user = new UserInfo();
        user.setUserId(shared.getString("user_id", null));
        user.setUserRealName(shared.getString("user_name", null));
        user.setTel(shared.getString("tel", null));
        user.setDepartmentName(shared.getString("department_name",null));
        user.setToken(shared.getString("token", null));
        user.setTaskPower(shared.getString("task_power", "0"));
        user.setImage(shared.getString("image", null));
        user.setProgressReportPower(shared.getString("progress_report_power","0"));
        return user;
    }

    /**
     * Splits both strings on dots and compares the parts as integers from left to right. It
     * returns true only when the server version counts as newer.
     */
    public boolean compare(String localVersion, String serverVersion) {
        boolean result = true;
        String[] local = localVersion.split("\\.");
        String[] server = serverVersion.split("\\.");
        int localLength = local.length;
        int serverLength = server.length;
        // When local has at least as many parts, only the server's parts are compared. An equal
        // prefix gives false: local "1.2.1" against server "1.2" gives false.
        if (localLength >= serverLength) {
            for (int i = 0; i < serverLength; i++) {
                int localValue = Integer.parseInt(local[i]);
                int serverValue = Integer.parseInt(server[i]);
                if (serverValue > localValue) {
                    return true;
                }
                if (serverValue != localValue) {
                    return false;
                }
            }
            return false;
        }
        // When local is shorter, an equal prefix keeps result true: local "1.2" against server
        // "1.2.1" gives true. A larger server part breaks with true; a smaller one sets false.
        for (int i = 0; i < localLength; i++) {
            int localValue = Integer.parseInt(local[i]);
            int serverValue = Integer.parseInt(server[i]);
            if (serverValue > localValue) {
                break;
            }
            if (serverValue != localValue) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Closes the keyboard while the stored activity is still available, before the fragment is
        // torn down.
        hideKeyboard(activity);
        super.onDestroy();
    }

    /**
     * Changes the window's soft-input mode instead of closing the keyboard for the focused view;
     * it needs the activity field to be set.
     */
    public void hideKeyboard() {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void hideKeyboard(Activity activity) {
        // 隐藏软键盘
        View view = activity.getCurrentFocus();
        // The window token comes from the focused view, so with no focus there is nothing to hide
        // and the call is skipped.
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Numbers shorter than three characters are ignored without any message. Otherwise a
     * confirmation dialog is shown, and confirming starts the intent from BaseActivity.callIntent.
     */
    public void call(final String phone, final Activity activity) {
        if (phone.length() >= 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("拨打电话");
            builder.setMessage("您确定要拨打电话：" + phone + " 吗？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dimButton, int arg1) {
                    dimButton.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (!StringUtils.isEmpty(phone)) {
                        Intent intent = BaseActivity.callIntent(activity, phone);
                        startActivity(intent);
                    } else {
                        Toast.makeText(activity, "亲！没有电话号哦！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Both choices use request code 17, so onActivityResult must tell the gallery result from the
     * camera result by their contents. The camera result lands in photoFile.
     */
    public void showSelectPhotoType(final Activity act) {
        String[] items = {"从相册中选", "拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        Intent photoPickIntent = getPhotoPickIntent();
                        startActivityForResult(photoPickIntent, 17);
                        break;
                    case 1:
                        try {
                            photoFile = MediaFileUtils.getNewJpegFile();
                            Intent vpIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // For one device model the output extra is left off, so there the
                            // capture is not written to photoFile.
                            if (!"SM-N9008".equals(Build.MODEL)) {
                                vpIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            }
                            vpIntent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(vpIntent, 17);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showToast(getString(R.string.can_not_start_camera), act);
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Registers the user id as the push alias for this device; the callback ignores the result
     * code.
     */
    public void jpSetAlias(String userId, Activity activity) {
        JPushInterface.setAlias(activity, userId, new TagAliasCallback() {

            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2) {

            }
        });
    }

    /**
     * Empty hook for list item clicks; subclasses override it.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
    }

    /**
     * The dialog cannot be cancelled, so its only button is the way out, and that button also
     * finishes the given activity.
     */
    public void tell(final Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                activity.finish();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * whether that network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Writes six profile keys, each with its own commit. task_power and progress_report_power are
     * not written here; saveStatus writes them.
     */
    public void saveUser(UserInfo userInfo, Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putString("user_id", userInfo.getUserId()).commit();
        editor = shared.edit();
        editor.putString("user_name", userInfo.getUserRealName()).commit();
        editor = shared.edit();
        editor.putString("tel", userInfo.getTel()).commit();
        editor = shared.edit();
        editor.putString("token", userInfo.getToken()).commit();
        editor = shared.edit();
        editor.putString("image", userInfo.getImage()).commit();
        editor = shared.edit();
        editor.putString("department_name", userInfo.getDepartmentName()).commit();

    }

    /**
     * Replaces only the stored image value, which getUser reads back.
     */
    public void saveUserPhoto(String image, Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);

        Editor editor = shared.edit();
        editor.putString("image", image).commit();
    }

    /**
     * Stores the value under the "pass" key in the same "user_info" file; getPass reads it back,
     * or null if it was never stored.
     */
    public void savePass(String pass, Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putString("pass", pass).commit();
    }

    public String getPass(Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return shared.getString("pass", null);
    }

    /**
     * Turns an empty value into "" so it can be put into a TextView directly.
     */
    public String isNull(String textView) {
        return StringUtils.isEmpty(textView) ? "" : textView;
    }

    /**
     * Empty values and any text containing "1970" get the placeholder text. For example,
     * "1970-01-01 08:00" shows the placeholder, while a real date passes through unchanged.
     */
    public String isTimeNull(String textView) {
        return StringUtils.isEmpty(textView) || textView.contains("1970") ? "暂无" : textView;
    }

    /**
     * Like isNull, but an empty value shows the placeholder text instead of "".
     */
    public String isNullStr(String textView) {
        return StringUtils.isEmpty(textView) ? "暂无" : textView;
    }

    /**
     * 填充广告栏
     *
     * @param arrayList
     */
    protected void setupViewFlow(List<ViewFlowEntity> arrayList, Activity activity) {
        // The adapter reports banner clicks back through subImageOnclick, because this fragment is
        // registered as its listener.
        imageAdapter = new ViewFlowAdapter(activity);
        imageAdapter.setImageOnclickListener(this);
        imageAdapter.setList(arrayList);
        viewFlow.setAdapter(imageAdapter);
        flowIndicator.setFillColor(Color.TRANSPARENT);
        flowIndicator.setStrokeColor(Color.TRANSPARENT);
        viewFlow.setFlowIndicator(flowIndicator);
        // The side buffer is the item count, and the start position is count times 1000: 3 banners
        // start at position 3000, and an empty list starts at 0.
        viewFlow.setmSideBuffer(arrayList.size());
        viewFlow.setSelection(arrayList.size() * 1000);
        // Automatic paging starts for every size except exactly one; the span passed is 5*60*1000
        // = 300000.
        if(arrayList.size()!=1){
            viewFlow.setTimeSpan(5*60*1000);
            viewFlow.startAutoFlowTimer();
        }
    }

    /**
     * Empty hook that receives the position of a clicked banner; subclasses override it.
     */
    @Override
    public void subImageOnclick(int position) {
    }


    /**
     * Above LOLLIPOP_MR1, that is Marshmallow and later, permissions are granted at runtime and
     * must be checked first. Older systems go straight to the picker.
     */
    public void selectPhoto(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkPermissionsThenPick();
        } else {
            choisePhoto();
        }
    }

    /**
     * Collects the photo permissions that are not yet granted. It explains and requests them, or
     * opens the picker at once when all three are already granted.
     */
    private void checkPermissionsThenPick() {
        final List<String> missingPermissions = new ArrayList<>();
        final List<String> permissionsName=new ArrayList<>();
        if (!addMissingPermission(missingPermissions, Manifest.permission.CAMERA)) {
            permissionsName.add("CAMERA");
        }
        if (!addMissingPermission(missingPermissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsName.add("Read Contacts");
        }
        if (!addMissingPermission(missingPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsName.add("Write Contacts");
        }


        // With any permission missing, a dialog listing the names in permissionsName comes first,
        // if that list is not empty; otherwise the request goes out directly. Both paths use
        // requestCode 200.
        if (missingPermissions.size()>0) {
            if(permissionsName.size()>0) {
                // Need Rationale
                String message = "您需要授予访问" + permissionsName.get(0);

                for (int i = 1; i < permissionsName.size(); i++)
                    message = message + ", " + permissionsName.get(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
                                dialog.cancel();
                            }
                        });
                AlertDialog builderQuery = builder.create();
                builderQuery.show();
            }else{
                requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
            }

        }else {
            choisePhoto();
        }

    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and shouldShowRequestPermissionRationale is false; a granted permission, or a
     * missing one that expects a rationale, returns true.
     */
    private boolean addMissingPermission(List<String> missingPermissions, String permissionCamera) {
        if ( ContextCompat.checkSelfPermission(activity, permissionCamera) !=
                PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(permissionCamera);
            if (!shouldShowRequestPermissionRationale(permissionCamera)) {
                return false;
            }
        }

        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {

        switch (requestCode) {
            case 200: {
                // Seeding every entry as granted means permissions left out of the request,
                // because they were already granted, still pass the check below; the entries for
                // the requested ones are then replaced by the actual results.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], results[i]);
                // Proceed only when all photo permissions are granted
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // If any of the three permissions was denied, nothing happens and no message
                    // is shown.
                    choisePhoto();
                }
            }
            break;
            // Request codes other than 200 go to the default handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }



    /**
     * mkdir creates only one level, so appDir must be created before pmDir. The picker allows up
     * to 6 photos and shows a camera entry; its result comes back with request code 2017.
     */
    public void choisePhoto() {
        File appDardir = new File(appDir);
        File pmDardir = new File(pmDir);
        if (!appDardir.exists()) {
            appDardir.mkdir();
        }
        if (!pmDardir.exists()) {
            pmDardir.mkdir();
        }
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 0);
        intent.putExtra("max_num", 6);
        startActivityForResult(intent, 2017);
    }


    /**
     * Asks for a 640 by 640 square crop written to pmDir/pm.jpg, with no bitmap in the returned
     * data. The result comes back with request code 2018.
     */
    public void cropImageUriAfterKikat(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/jpeg");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pmDir, "pm.jpg")));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        startActivityForResult(intent, 2018);
    }


    /**
     * Returns null when the URI cannot be opened. BitmapFactory also returns null for data it
     * cannot decode. The stream is closed in finally on every path.
     */
    public Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * The argument is a file path. The wait dialog cannot be cancelled, so the user is blocked
     * until a compression callback dismisses it.
     */
    public void selectPhotoOk(String data) {
        loadingDialog = new WaitDialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setWaitText("准备压缩图片...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        compressImagePath(data);
    }

    /**
     * Wraps the path in a File and sends it to the compressor; the dialog text changes to the
     * start-of-compression message.
     */
    private void compressImagePath(String paths) {
        loadingDialog.setWaitText("开始压缩图片...");
        final File file = new File(paths);
        if (file != null) {
            compressImageFile(file);
        } else {
            showToast("图片压缩错误", activity);
        }
    }

    /**
     * The compressor runs with gear level 3. On success the output path goes to compressOk; on
     * error the dialog is closed and the failure is sent to uploadImageFailed.
     */
    private void compressImageFile(File file) {
        ImageCompressor.get(activity)
                .load(file)
                .putGear(3)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {


                    }

                    @Override
                    public void onSuccess(final File file) {
                         // compressOk runs before the dialog is dismissed, so any work a subclass
                         // does there happens while the dialog is still showing.
                         compressOk(file.getAbsolutePath());
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The error is reported with a fixed message for a compression failure,
                        // not the Throwable's own text.
                        uploadImageFailed("图片压缩错误");
                    }
                }).launch();
    }

    /**
     * Empty hook that receives the compressed file's absolute path; a subclass would typically
     * pass it to submitImgTask.
     */
    public void compressOk(String file){

    }


    /**
     * Uploads one file with no extra parameters; the wait dialog can be cancelled. The result
     * arrives through uploadImageOk or uploadImageFailed.
     */
    public void submitImgTask(String path) {
        List<String>paths=new ArrayList<String>();
        paths.add(path);
        HashMap<String,String> params=new HashMap<String,String>();
        new ImageUploadTask(activity,getResources().getString(R.string.please_wait_a_latter),true,true).postFile("http://api.example/index.php?s=/Jmobile/NewFile/upload_picture", paths,params);
    }
    /**
     * Empty hook that receives the id the server assigned to the uploaded picture.
     */
    public void uploadImageOk(String id){

    }
    /**
     * Default failure handling is a toast; subclasses can override it.
     */
    public void uploadImageFailed(String msg){
        showToast(msg,activity);
    }

    /**
     * Writes the two power flags that getUser reads back with a default of "0".
     */
    public void saveStatus(UserInfo userInfo, Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putString("task_power", userInfo.getTaskPower()).commit();
        editor = shared.edit();
        editor.putString("progress_report_power", userInfo.getProgressReportPower()).commit();
    }

    /**
     * Stores the value under "data_change_power" in the same "user_info" file.
     */
    public void saveDataChangeStatus(String dataChangePower, Activity activity) {
        SharedPreferences shared = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putString("data_change_power",dataChangePower).commit();

    }

    /**
     * 图片上传的任务
     */
    private class ImageUploadTask extends ApiRequest<String> {


        public ImageUploadTask(Activity c, String waitText, boolean isShowWait, boolean isCancel) {
            super(c, waitText, isShowWait, isCancel);
        }

        /**
         * Returns data.id from the reply. On a JSON error it sets lastError and returns null, and
         * onSuccess then reports the failure.
         */
        @Override
        public String parJson(JSONObject obj) {
            String ret = null;
            try {
                JSONObject jo = obj.getJSONObject("data");
                ret = jo.getString("id");
            } catch (JSONException ex) {
                ex.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return ret;
        }

        @Override
        public void onSuccess(String id) {
            // Both checks are needed because parJson reports a parse failure only through
            // lastError and a null id.
            if (lastError == null && id != null) {
                uploadImageOk(id);
            } else {
                uploadImageFailed(lastError != null ? lastError.getMessage() : "图片上传失败");
            }
        }


        @Override
        public void onFailed(VolleyError error) {
            // Network-level failures go straight to uploadImageFailed with the error's message.
            uploadImageFailed(error.getMessage());
        }
    }

    private class VersionCheckTask extends ApiRequest<VersionInfo> {


        public VersionCheckTask(Activity c, String waitText, boolean isShowWait, boolean isCancel) {
            super(c, waitText, isShowWait, isCancel);
        }

        /**
         * All four fields must be present. If any is missing, the whole result is null and
         * lastError holds a parse error.
         */
        @Override
        public VersionInfo parJson(JSONObject obj) {
            VersionInfo ret = null;
            try {
                JSONObject jo = obj.getJSONObject("data");
                ret = new VersionInfo();
                ret.setContent(jo.getString("content"));
                ret.setMust_update(jo.getString("must_update"));
                ret.setPath(jo.getString("path"));
                ret.setVersion_code(jo.getString("version"));
            } catch (JSONException ex) {
                ex.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                ret = null;
            }
            return ret;
        }

        @Override
        public void onSuccess(VersionInfo ret) {
            // A parse error becomes a toast. A null result with no error is ignored; otherwise the
            // update dialog logic runs.
            if (lastError != null) {
                showToast(lastError.getMessage(),activity);
            } else {
                if(ret!=null)
                showUpdateDialog(ret, activity);
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // Network failures only show a toast, so the stored server version stays at whatever
            // was saved before, such as "0.0" from checkVersion.
            showToast(error.getMessage(), activity);
        }
    }
}
