/*
 * Lets the user pick up to nine 2:1 JPEG images from the device media store and hands their file
 * paths back to the caller. onResume builds a folder list from MediaStore. A tap on the list is
 * posted as a TestEvent on the default EventBus and handled back in onEvent, which swaps the list
 * for a grid of that folder's photos. Selected paths are held in mSelectedPhotos, and hashMap
 * links each one to its thumbnail in the horizontal strip; removePath keeps both of these and the
 * done-button count in step. The OK button returns the list as the "list" extra through setResult.
 */
package com.weltaria.jtpano.album;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weltaria.jtpano.AbstractActivity;
import com.weltaria.jtpano.MyActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.utils.PanoUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumActivity extends AbstractActivity {

	private ListView listView;
	private GridView gridView;
	private AlbumListViewAdapter listViewAdapter;
	private GridViewAdapter gridViewAdapter;
	/**
	 * Photos currently shown in the grid; the grid position passed to the item listener indexes
	 * this list to find the thumbnail id.
	 */
	private ArrayList<Photos> mPhotos = new ArrayList<Photos>();
	/**
	 * Rebuilt on every onResume and given to the list adapter, so a list position in onEvent
	 * indexes the same order.
	 */
	private ArrayList<Album> albums;
	/**
	 * Selected paths in the order they were picked; the same list object is passed to every
	 * GridViewAdapter, so selections carry over when the user switches folders.
	 */
	private ArrayList<String> mSelectedPhotos = new ArrayList<String>();
	private LinearLayout selectedImageLayout;
	private ImageButton btn_album;
	private ImageButton btn_cancel;
	private TextView title;
	private Button okButton;
	private EventBus eventBus;
	private PopupWindow popupWindow;
	private HorizontalScrollView scroll_view;
	/**
	 * Maps each selected path to its thumbnail view in the strip; a key being present is what
	 * counts as selected when guarding duplicates and removals.
	 */
	private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		eventBus = EventBus.getDefault();
		// Must happen before any list tap is posted, or onEvent never runs; onDestroy undoes it.
		eventBus.register(this);
		listView = (ListView) findViewById(R.id.list_view);
		gridView = (GridView) findViewById(R.id.grid_view);
		listViewAdapter = new AlbumListViewAdapter(getApplicationContext(), listView);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		scroll_view = (HorizontalScrollView) findViewById(R.id.scrollview);
		btn_album = (ImageButton) findViewById(R.id.photo);
		btn_cancel = (ImageButton) findViewById(R.id.cancel);
		title = (TextView) findViewById(R.id.title);
		okButton = (Button) findViewById(R.id.ok_button);
		btn_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.INVISIBLE);
				btn_album.setVisibility(View.INVISIBLE);
				title.setText(R.string.album);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlbumActivity.this.finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlbumActivity.this, MyActivity.class);
				intent.putStringArrayListExtra("list", mSelectedPhotos);
				setResult(RESULT_OK, intent);
				AlbumActivity.this.finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The click is routed through the bus instead of being handled here, so the grid
				// swap happens in onEvent.
				TestEvent event = new TestEvent("list_view_item_click");
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				event.set_bundle(bundle);
				eventBus.post(event);
			}
		});
	}

	@Override
	protected void onResume() {
		// Re-queried on each resume so that images added while the screen was away appear in the
		// list.
		albums = getAlbums();
		listViewAdapter.setAlbumsList(albums);
		listView.setAdapter(listViewAdapter);
		super.onResume();
		SharedPreferences sp = getSharedPreferences("com.weltaria.jtpano", MODE_PRIVATE);
		boolean auto = sp.getBoolean("albumtips", false);
		if (auto == false) {
			// Shows the tip one second later unless "albumtips" is true; onPause removes this
			// pending message.
			pophandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * The pending tip and a shown one go with the screen; onResume brings the tip back while the
	 * "albumtips" flag is still false.
	 */
	@Override
	protected void onPause() {
		pophandler.removeMessages(0);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Builds a new popup for each message and keeps it in popupWindow so onPause can dismiss it.
	 */
	private Handler pophandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			popupWindow = PanoUtils.makePopupAlbum(AlbumActivity.this);
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	};

	public ArrayList<Album> getAlbums() { // 获取系统相册封面数据
		ArrayList<Album> albums = new ArrayList<Album>();
		ContentResolver mContentResolver = getContentResolver();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		String[] selectionArgs = new String[] { "image/jpeg" };
		// Only JPEG rows, sorted by bucket name; the first row seen for a folder supplies that
		// album's cover and id.
		Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.MIME_TYPE + "=?", selectionArgs, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cur.moveToNext()) {
			String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
			int id = cur.getInt(0);
			String file_dir = Util.getDir(path);
			boolean isAddPhoto = false;
			// Albums are keyed only by the last folder name, so /sdcard/DCIM/Camera/a.jpg and
			// /sdcard/x/Camera/b.jpg both land in one "Camera" album.
			for (Album temp_album : albums) {
				if (temp_album.mName.equals(file_dir)) {
					isAddPhoto = true;
					break;
				}
			}
			if (!isAddPhoto) {
				Album album = new Album();
				album.mName = Util.getDir(path);
				album.mCoverUrl = path;
				album.id = id;
				// Runs a second full query for each new album; that query has no MIME filter, so
				// the count includes images of any type in the folder.
				album.mNum = getPicNum(album.mName) + "";
				albums.add(album);
			}

		}
		cur.close();
		return albums;
	}

	public int getPicNum(String album_file_dir) { // 获取每个相册下的照片数量
		ContentResolver mContentResolver = getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		cur.getCount();
		int photo_num = 0;
		while (cur.moveToNext()) {
			Log.w("tag", "---file is:" + cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA)));
			String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
			String file_dir = Util.getDir(path);
			if (album_file_dir.equals(file_dir)) {
				photo_num++;
			}
		}
		cur.close();
		return photo_num;
	}

	public ArrayList<Photos> getPhotos(String album_dir) { // 获取每个相册下各个照片的缩略图路径
		ArrayList<Photos> photos = new ArrayList<Photos>();
		ContentResolver mContentResolver = getContentResolver();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		String[] selectionArgs = new String[] { "image/jpeg" };
		Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.MIME_TYPE + "=?", selectionArgs, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cur.moveToNext()) {
			String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
			int id = cur.getInt(0);
			String file_dir = Util.getDir(path);
			// Same name-only folder match as getAlbums, so every JPEG under any folder with this
			// name is returned.
			if (file_dir.equals(album_dir)) {
				Photos pp = new Photos();
				pp.Thumb_Url = path;
				pp.Thumb_Id = id;
				photos.add(pp);
			}
		}
		cur.close();
		return photos;
	}

	/**
	 * Returns true only when the path was selected; then it drops the strip view, the map entry
	 * and the list entry, and refreshes the label, e.g. from "(3/9)" to "(2/9)".
	 */
	private boolean removePath(String path) {
		boolean result = false;
		if (hashMap.containsKey(path)) {
			ImageView image = hashMap.get(path);
			selectedImageLayout.removeView(image);
			hashMap.remove(path);
			removeOneData(mSelectedPhotos, path);
			okButton.setText(getString(R.string.done) + "(" + mSelectedPhotos.size() + "/9)");
			return true;
		}
		return result;
	}

	private void removeOneData(ArrayList<String> arrayList, String s) {
		for (int i = 0; i < arrayList.size(); ++i) {
			if (arrayList.get(i).equals(s)) {
				// Only the first match is removed; the break also avoids stepping on indexes that
				// shift after remove.
				arrayList.remove(i);
				break;
			}
		}
	}

	public void onEvent(TestEvent event) {
		Log.i("gwq", "获取点击事件！");
		if (event.get_string().equals("list_view_item_click")) {
			Bundle bundle = event.get_bundle();
			listView.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.VISIBLE);
			btn_album.setVisibility(View.VISIBLE);
			// Relies on albums still being the list the adapter was given, so the position maps to
			// the tapped folder.
			String album_dir = albums.get(bundle.getInt("position")).mName;
			title.setText(album_dir);
			mPhotos = getPhotos(album_dir);
			// A new adapter is made per folder but it shares mSelectedPhotos, so earlier picks
			// stay counted toward the nine.
			gridViewAdapter = new GridViewAdapter(getApplicationContext(), gridView, mPhotos, mSelectedPhotos);
			gridView.setAdapter(gridViewAdapter);
			gridView.setSelection(mPhotos.size());
			gridViewAdapter.setOnItemClickListener(new GridViewAdapter.OnItemClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onItemClick(final ToggleButton toggleButton, final int position, final String path, boolean isChecked) {
					// At nine selections any tap unchecks the button. If the path was one of the
					// nine it is deselected, so removal still works at the limit; a new path gets
					// the toast instead.
					if (mSelectedPhotos.size() >= 9) {
						toggleButton.setChecked(false);
						if (!removePath(path)) {
							Toast.makeText(AlbumActivity.this, R.string.album_tishi, 200).show();
						}
						return;
					}
					if (isChecked) {
						float bl = 0;
						try {
							BitmapRegionDecoder bmpRegDecoder = BitmapRegionDecoder.newInstance(path, false);
							// The ratio is read from the decoder's reported size; if opening
							// fails, bl stays 0 and the image is rejected below.
							bl = 1f * bmpRegDecoder.getWidth() / bmpRegDecoder.getHeight();
							bmpRegDecoder.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Exact float equality: 4000x2000 gives 2.0 and passes, but 4001x2000 does
						// not.
						if (bl == 2) { // 判断比例是不是2:1
							// A path that is already selected is ignored, so the strip never holds
							// two views for one image.
							if (!hashMap.containsKey(path)) {
								final ImageView imageView = (ImageView) LayoutInflater.from(AlbumActivity.this).inflate(R.layout.choose_imageview, selectedImageLayout, false);
								selectedImageLayout.addView(imageView);
								// Delayed so layout has measured the added view; off is content
								// width minus viewport width, e.g. 600 - 400 = 200 scrolls the new
								// thumbnail into view.
								imageView.postDelayed(new Runnable() {
									@Override
									public void run() {
										int off = selectedImageLayout.getMeasuredWidth() - scroll_view.getWidth();
										if (off > 0) {
											scroll_view.smoothScrollTo(off, 0);
										}
									}
								}, 100L);
								hashMap.put(path, imageView);
								mSelectedPhotos.add(path);
								// position indexes mPhotos, the list this grid was built from;
								// when no micro thumbnail is returned, the inflated view keeps its
								// layout image.
								Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), mPhotos.get(position).Thumb_Id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
								if (thumb != null) {
									imageView.setImageBitmap(thumb);
								}
								imageView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Tapping a strip thumbnail undoes the selection both in
										// the grid button and in the stored state.
										toggleButton.setChecked(false);
										removePath(path);
									}
								});
								okButton.setText(getString(R.string.done) + "(" + mSelectedPhotos.size() + "/9)");
							}
						} else {
							// Any image that is not 2:1 is unchecked at once and never enters the
							// selection.
							toggleButton.setChecked(false);
							Toast.makeText(AlbumActivity.this, R.string.my_getpano, 200).show();
						}
					} else {
						// Unchecking goes through removePath, so the strip, map, list and label
						// stay consistent.
						removePath(path);
					}
				}
			});
		}
	}

}
