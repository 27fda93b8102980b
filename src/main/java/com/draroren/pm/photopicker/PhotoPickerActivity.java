package com.draroren.pm.photopicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.pm.R;
import com.draroren.pm.photopicker.model.Folder;
import com.draroren.pm.photopicker.model.Photo;
import com.draroren.pm.photopicker.util.AlbumLoader;
import com.draroren.pm.photopicker.util.DisplayUtil;
import com.draroren.pm.photopicker.widgets.SquareImageView;
import com.draroren.pm.utils.MediaFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 从手机图片中选图。
 * 传入：is_show_camera 是否在第一格显示拍照，select_mode 0为单选（点一张即返回）、1为多选，max_num 多选时最多张数。
 * 返回：RESULT_OK，picker_result 为所选图片的路径列表（ArrayList&lt;String&gt;）。
 */
public class PhotoPickerActivity extends Activity {

    private static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    private static final String EXTRA_SELECT_MODE = "select_mode";
    private static final String EXTRA_MAX_NUM = "max_num";
    private static final String KEY_RESULT = "picker_result";
    private static final String KEY_SELECTED = "picker_selected";
    private static final String KEY_CAMERA_FILE = "picker_camera_file";

    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;

    private static final String ALL_PHOTOS = "所有图片";
    private static final int REQUEST_CAMERA = 1;

    private boolean showCamera;
    private int selectMode;
    private int maxNum;

    private TextView doneView;
    private TextView folderView;
    private PhotoAdapter photoAdapter;
    private Map<String, Folder> folders;
    private final List<String> photoPaths = new ArrayList<String>();
    private final ArrayList<String> selectedPaths = new ArrayList<String>();
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_picker_layout);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        selectMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        maxNum = intent.getIntExtra(EXTRA_MAX_NUM, 6);
        if (savedInstanceState != null) {
            ArrayList<String> saved = savedInstanceState.getStringArrayList(KEY_SELECTED);
            if (saved != null) {
                selectedPaths.addAll(saved);
            }
            String camera = savedInstanceState.getString(KEY_CAMERA_FILE);
            if (camera != null) {
                cameraFile = new File(camera);
            }
        }

        doneView = (TextView) findViewById(R.id.photo_picker_layout_done);
        folderView = (TextView) findViewById(R.id.photo_picker_layout_folder);
        GridView gridView = (GridView) findViewById(R.id.photo_picker_layout_grid);
        photoAdapter = new PhotoAdapter();
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });
        findViewById(R.id.photo_picker_layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedPaths.isEmpty()) {
                    returnResult(selectedPaths);
                }
            }
        });
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFolder();
            }
        });
        doneView.setVisibility(selectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
        updateDone();
        loadPhotos();
    }

    /** 在后台线程读手机图片，读完按“所有图片”显示 */
    private void loadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Folder> result = AlbumLoader.getPhotos(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        folders = result;
                        showFolder(ALL_PHOTOS);
                    }
                });
            }
        }, "PhotoPickerLoader").start();
    }

    private void showFolder(String key) {
        Folder folder = folders.get(key);
        photoPaths.clear();
        if (folder != null && folder.getPhotoList() != null) {
            for (Photo photo : folder.getPhotoList()) {
                photoPaths.add(photo.getPath());
            }
        }
        folderView.setText(folderName(key));
        photoAdapter.notifyDataSetChanged();
    }

    /** 文件夹名：目录的最后一段，“所有图片”原样 */
    private String folderName(String key) {
        return key.substring(key.lastIndexOf(File.separatorChar) + 1);
    }

    private void chooseFolder() {
        if (folders == null) {
            return;
        }
        final List<String> keys = new ArrayList<String>(folders.keySet());
        keys.remove(ALL_PHOTOS);
        Collections.sort(keys);
        keys.add(0, ALL_PHOTOS);
        String[] names = new String[keys.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = folderName(keys.get(i)) + "（" + folders.get(keys.get(i)).getPhotoList().size() + "）";
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFolder(keys.get(which));
            }
        }).show();
    }

    private void onCellClick(int position) {
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        String path = photoPaths.get(showCamera ? position - 1 : position);
        if (selectMode == MODE_SINGLE) {
            ArrayList<String> result = new ArrayList<String>();
            result.add(path);
            returnResult(result);
            return;
        }
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() >= maxNum) {
            Toast.makeText(this, "最多只能选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedPaths.add(path);
        }
        updateDone();
        photoAdapter.notifyDataSetChanged();
    }

    private void updateDone() {
        doneView.setText("完成(" + selectedPaths.size() + "/" + maxNum + ")");
        doneView.setEnabled(!selectedPaths.isEmpty());
    }

    private void openCamera() {
        if (selectMode == MODE_MULTI && selectedPaths.size() >= maxNum) {
            Toast.makeText(this, "最多只能选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            cameraFile = MediaFileUtils.getNewJpegFile();
        } catch (IOException e) {
            Toast.makeText(this, "无法启动相机", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "无法启动相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_SELECTED, selectedPaths);
        if (cameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            // 让新照片进入系统图库
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
            // 拍的照片加在已选图片之后一起返回
            selectedPaths.add(cameraFile.getAbsolutePath());
            returnResult(selectedPaths);
        }
    }

    private void returnResult(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_RESULT, new ArrayList<String>(paths));
        setResult(RESULT_OK, data);
        finish();
    }

    /** 图片格：第一格可为拍照，多选时右上角显示选中标记 */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoPaths.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera ? (position == 0 ? null : photoPaths.get(position - 1)) : photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell;
            if (convertView == null) {
                cell = new Cell();
                convertView = cell.create();
                convertView.setTag(cell);
            } else {
                cell = (Cell) convertView.getTag();
            }
            String path = (String) getItem(position);
            if (path == null) {
                ImageLoader.getInstance().cancelDisplayTask(cell.image);
                cell.image.setImageDrawable(null);
                cell.image.setBackgroundColor(Color.parseColor("#555555"));
                cell.label.setVisibility(View.VISIBLE);
                cell.mark.setVisibility(View.GONE);
            } else {
                cell.image.setBackgroundColor(Color.parseColor("#DDDDDD"));
                ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), cell.image);
                cell.label.setVisibility(View.GONE);
                if (selectMode == MODE_MULTI) {
                    boolean selected = selectedPaths.contains(path);
                    cell.mark.setVisibility(View.VISIBLE);
                    cell.mark.setText(selected ? "✓" : "");
                    cell.markBackground.setColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#66000000"));
                } else {
                    cell.mark.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    private class Cell {
        SquareImageView image;
        TextView label;
        TextView mark;
        GradientDrawable markBackground;

        View create() {
            FrameLayout layout = new FrameLayout(PhotoPickerActivity.this);
            image = new SquareImageView(PhotoPickerActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(image);

            label = new TextView(PhotoPickerActivity.this);
            label.setText("拍照");
            label.setTextColor(Color.WHITE);
            label.setTextSize(16);
            layout.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            int size = DisplayUtil.dip2px(PhotoPickerActivity.this, 24);
            int margin = DisplayUtil.dip2px(PhotoPickerActivity.this, 6);
            mark = new TextView(PhotoPickerActivity.this);
            mark.setGravity(Gravity.CENTER);
            mark.setTextColor(Color.WHITE);
            markBackground = new GradientDrawable();
            markBackground.setShape(GradientDrawable.OVAL);
            markBackground.setStroke(DisplayUtil.dip2px(PhotoPickerActivity.this, 1.5f), Color.WHITE);
            mark.setBackgroundDrawable(markBackground);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
            params.topMargin = margin;
            params.rightMargin = margin;
            layout.addView(mark, params);
            return layout;
        }
    }
}
