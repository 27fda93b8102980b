/*
 * Lets the user pick photos from the device's image store and returns their paths to the calling
 * activity, capping grid picks at six. onActivityCreated reads any earlier selection from the
 * intent, builds the grid and thumbnail strip, and starts a background query that fills
 * imagePaths. Grid toggles and thumbnail taps both go through selectedPaths and selectedViews,
 * which stay in step: each selected path has one thumbnail in selectedImageLayout. The send button
 * hands selectedPaths back as the result.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draroren.pm.R;
import com.draroren.pm.ui.widget.adapter.ImageSelectAdapter;
import com.draroren.pm.utils.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class AlbumFragment extends BaseFragment{

	// 查询相册中的图片
	private LinearLayout selectedImageLayout;
	private ImageSelectAdapter imageAdapter;
	private GridView imageGrid;
	private Cursor cursor;
	private int dataColumnIndex;
	/**
	 * Paths shown in the grid; the adapter receives this list object, so showImages refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ProgressBar progressBar;

	// 选择的结果
	private TextView sendButton;
	/**
	 * Maps each selected path to its thumbnail in the strip, so a deselect can find and remove the
	 * right view and a second check of the same path adds nothing.
	 */
	private HashMap<String, ImageView> selectedViews = new HashMap<String, ImageView>();

	private TextView pictureNumText;

	private HorizontalScrollView scrollView;

	/**
	 * Current selection in order of choice; it comes from the intent and is the same list object
	 * handed to the adapter and returned on send.
	 */
	private ArrayList<String> selectedPaths;

	public AlbumFragment() {
	}

	public AlbumFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.album_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// readSelectedPaths must run before findViews, which passes selectedPaths to the adapter
		// and draws thumbnails for it.
		readSelectedPaths();
		findViews();
		setTitle("选择照片");
		setLeftBtnVisible();
		setListeners();
	}

	private void setListeners() {
		imageAdapter.setOnItemClickListener(new ImageSelectAdapter.ItemClickListener() {
			@Override
			public void onItemClick(final ToggleButton toggleButton, int position, final String path, boolean isChecked) {

				// At six selections any tap unchecks the toggle; if the path was already selected
				// this acts as a deselect, otherwise a toast states the limit. With six chosen,
				// tapping a seventh photo shows the toast and the count stays at six.
				if (selectedPaths.size() >= 6) {
					toggleButton.setChecked(false);
					if (!removeSelectedImage(path)) {
						Toast.makeText(activity, "只能选择6张图片", Toast.LENGTH_SHORT).show();
					}
					return;
				}

				if (isChecked) {
					// Stops a second thumbnail from being added when the same path is checked
					// again.
					if (!selectedViews.containsKey(path)) {
						final ImageView selectImage = (ImageView) LayoutInflater.from(activity).inflate(R.layout.choose_imageview, selectedImageLayout, false);
						selectedImageLayout.addView(selectImage);

						// Delayed 100 ms so the strip has laid out the new view, then scrolls to
						// the end so the newest thumbnail shows. For a strip 900 px wide in a 600
						// px scroll view, smoothX is 300; when the strip fits, smoothX is zero or
						// less and no scroll happens.
						selectImage.postDelayed(new Runnable() {
							@Override
							public void run() {
								int mScreenWidth = selectedImageLayout.getMeasuredWidth();
								int mSmoothWidth = scrollView.getWidth();
								int smoothX = mScreenWidth - mSmoothWidth;

								if (smoothX > 0) {
									scrollView.smoothScrollTo(smoothX , 0);
								}
							}
						}, 100);

						selectedViews.put(path, selectImage);
						selectedPaths.add(path);

						// A load error only shows a toast; the path stays selected.
						try {
							ImageLoader.from(activity).displayImage(selectImage, path, R.mipmap.default_icon, 100, 100);
						} catch (IOException e) {
							showToast(e.getMessage(), activity);
						}

						// Tapping the thumbnail unchecks its grid toggle as well as removing the
						// selection.
						selectImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toggleButton.setChecked(false);
								removeSelectedImage(path);
							}
						});

						pictureNumText.setText("已经添加了" + selectedPaths.size() + "张照片");
					}
				} else {
					removeSelectedImage(path);
				}
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent serves as result data: selectedPaths goes under dataList with result
				// code 2, and finish closes the picker.
				Intent intent= new Intent(activity, UpdateProjectStatusActivity.class);
				Bundle bundle=new Bundle();
				bundle.putStringArrayList("dataList", selectedPaths);
				intent.putExtras(bundle);
				activity.setResult(2, intent);
				activity.finish();
			}
		});
	}

	/**
	 * Removes a path's thumbnail, map entry and list entry and updates the count label; returns
	 * true only when the path was selected, which lets the six-limit branch tell a deselect from a
	 * seventh pick.
	 */
	private boolean removeSelectedImage(String path) {
		boolean isSelected = false;

		if (selectedViews.containsKey(path)) {
			selectedImageLayout.removeView(selectedViews.get(path));
			selectedViews.remove(path);
			isSelected = true;

			removeFromList(selectedPaths, path);
			pictureNumText.setText("已经添加了" + selectedPaths.size() + "张照片");
		}

		return isSelected;
	}

	/**
	 * Removes only the first equal entry; grid picks check selectedViews before adding, so a path
	 * appears once from that route.
	 */
	private void removeFromList(ArrayList<String> paths, String path) {
		for (int i = 0; i < paths.size(); i++) {
			if (paths.get(i).equals(path)) {
				paths.remove(i);
				break;
			}
		}
	}

	/**
	 * Falls back to an empty list when the caller sent no dataList extra, so later size and add
	 * calls have a list to use.
	 */
	private void readSelectedPaths() {
		selectedPaths = activity.getIntent().getStringArrayListExtra(
                "dataList");
		if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
		}
	}

	String[] idProjection = new String[] { MediaStore.Images.ImageColumns._ID };

	/**
	 * Lookups come in the order later steps need: pictureNumText and the strip views exist before
	 * showSelectedImages writes to them, and progressBar exists before loadImages shows it.
	 */
	private void findViews() {
		View view = getView();
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		imageGrid = (GridView) view.findViewById(R.id.myGrid);
		imageAdapter = new ImageSelectAdapter(activity, imagePaths, selectedPaths);
		imageGrid.setAdapter(imageAdapter);
		pictureNumText = (TextView) view.findViewById(R.id.picture_num);
		loadImages();

		selectedImageLayout = (LinearLayout) view
				.findViewById(R.id.selected_image_layout);
		sendButton = (TextView) view.findViewById(R.id.send);
		scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollview);

		showSelectedImages();
	}

	/**
	 * Rebuilds the thumbnail strip for paths passed in through the intent, without the scroll step
	 * used for new picks. A tap removes the selection and notifies the adapter so the grid
	 * redraws, since no toggle button is at hand here.
	 */
	private void showSelectedImages() {
		if (selectedPaths != null) {
			for(final String path : selectedPaths) {
				final ImageView selectImage = (ImageView)
						LayoutInflater.from(activity)
								.inflate(R.layout.choose_imageview, selectedImageLayout, false);
				selectedImageLayout.addView(selectImage);

				selectedViews.put(path, selectImage);

				try {
					ImageLoader.from(activity).displayImage(selectImage, path, R.mipmap.default_icon, 100, 100);
				} catch (IOException e) {
					showToast(e.getMessage(), activity);
				}

				selectImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeSelectedImage(path);
						imageAdapter.notifyDataSetChanged();
					}
				});
			}
			pictureNumText.setText("已经添加了" + selectedPaths.size() + "张照片");
		}
	}
	
	/**
	 * Queries the image data column off the main thread and passes the list to showImages on the
	 * main thread; the progress bar shows while it runs.
	 */
	private void loadImages(){
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			};
			
			protected void onPostExecute(ArrayList<String> result) {
				showImages(result);
            }
			
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> imgs = new ArrayList<String>();
				String[] projection = {MediaStore.Images.ImageColumns.DATA};
				cursor = activity.managedQuery(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection, null, null, null);
                if (cursor != null) {
                    dataColumnIndex = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    while (cursor.moveToNext()) {
                        // Inserting at index 0 reverses cursor order: rows A, B, C become C, B, A
                        // in the grid.
                        imgs.add(0, cursor.getString(dataColumnIndex));
                    }
                }
				return imgs;
			}
			
			protected void showImages(ArrayList<String> imgs){
				// Drops the result if the host activity is gone or finishing.
				if(activity == null || activity.isFinishing()){
					return;
				}
				// An empty store still clears the grid and hides the progress bar after the toast.
				if(imgs.size() == 0){
					Toast.makeText(activity, "相册中没有照片", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
		          imagePaths.clear();
		          imagePaths.addAll(imgs);
				imageAdapter.notifyDataSetChanged();
			}
			
		}.execute();
	}


}
