/*
 * Shows the size of the app cache and of a download folder, with a button to clear each one.
 * onActivityCreated resolves the folder before it sets up the views and listeners and first shows
 * the sizes, because showValue reads both the labels and downloadDir. After either clean-up,
 * showValue runs again so the labels show what is left.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.utils.CacheUtils;
import com.draroren.pm.utils.FileUtils;

import java.io.File;

/**
 * 清理存储空间
 *
 * */
@SuppressLint("ValidFragment")
public class ScavengingCachingFragment extends BaseFragment {
    //缓存文件大小
    private TextView cacheSizeText;
    //清除缓存按钮
    private TextView clearCacheButton;
    //下载文件大小
    private TextView fileSizeText;
    //删除文件按钮
    private TextView deleteFileButton;

    /**
     * Chosen once by initDir: under external storage when it is mounted, otherwise under the app's
     * internal files directory, with the same relative path in both cases.
     */
    private File downloadDir;


    public ScavengingCachingFragment(){}

    public ScavengingCachingFragment(Activity activity){
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.scavenging_caching_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("清理存储空间");
        // initDir must run before showValue, which passes downloadDir to FileUtils.
        initDir();
        initView();

        setLeftBtnVisible();

        setListener();

        showValue();
    }

    /*
    * view
    * */
    public void initView(){
        View view = getView();
        cacheSizeText = (TextView)view.findViewById(R.id.scavenging_caching_layout_scavenging_caching);
        clearCacheButton = (TextView)view.findViewById(R.id.scavenging_caching_layout_scavenging_caching_btn);
        fileSizeText = (TextView)view.findViewById(R.id.scavenging_caching_layout_scavenging_file);
        deleteFileButton = (TextView)view.findViewById(R.id.scavenging_caching_layout_scavenging_file_btn);
    }

    /*
    * 初始化文件路径
    * */
    public void initDir(){
        // Any other state, including mounted read-only, falls back to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            downloadDir = new File(Environment.getExternalStorageDirectory(),
                    "erdaopm/Download/");
        }else {
            downloadDir = new File(activity.getFilesDir().getAbsolutePath(),
                    "erdaopm/Download/");
        }
    }

    /*
    * 设置监听
    * */
    public void setListener(){
        // Both buttons go to onClick, which tells them apart by view id.
        deleteFileButton.setOnClickListener(this);
        clearCacheButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

            case R.id.scavenging_caching_layout_scavenging_caching_btn: //清除缓存

                // The cache is cleared before it is measured again, so the label shows the size
                // after deletion.
                CacheUtils.clearAllCache(activity);
                showValue();

                break;

            case R.id.scavenging_caching_layout_scavenging_file_btn: //删除文件

                // Deletes within the folder that initDir chose, then recomputes both labels.
                FileUtils.deleteFolderFile(downloadDir.getPath(), false);
                showValue();

                break;
        }
    }

    /*
   * 显示文件大小
   * */
    public void showValue(){
        // Runs at start and after each clean-up, and recomputes both sizes each time.
        cacheSizeText.setText(CacheUtils.getTotalCacheSize(activity));
        fileSizeText.setText(FileUtils.getFileSize(downloadDir));
    }
}
