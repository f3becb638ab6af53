/*
 * Lets the user choose at least two of the account's panoramas, read from the local database, and
 * passes their thumbnails on to DrapListActivity. Each resume reloads the rows through
 * getFileDirfordb, moves the ones named in the panolist extra to the front and preselects them,
 * then refreshes the list. The inner adapter draws each row and toggles its selection when a touch
 * is released. It keeps iselect, which matches dataArray index for index, in step with the
 * selected thumbnail list through addSelect and minSelect, and the title shows the count. The
 * right button forwards the selection with uuid and tourid, then closes this screen.
 */
package com.weltaria.jtpano.my;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaria.jtpano.AbstractActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.utils.AsyncImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EditPanoActivity extends AbstractActivity {

	public ListView list;
	private AsyncImageLoader asyncImageLoader;
	public int state;
	public int init = 0;
	private ImageButton localleft;
	private TextView title;
	public List<PanoNet> dataArray = new ArrayList<PanoNet>();
	/**
	 * One flag per dataArray entry at the same index; entries are only added alongside dataArray
	 * rows, so both lists keep the same length.
	 */
	public List<Boolean> iselect = new ArrayList<Boolean>();
	/**
	 * Thumbnail strings of the chosen panoramas in the order they were picked; this is what is
	 * sent as the "list" extra.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private PanoViewAdapter adapter;
	private ImageButton bedit;
	private boolean bool = false;
	private String uuid, tourid,panolist;
	private LinearLayout nosync;
	/**
	 * Next front slot that arrayOrder fills; getFileDirfordb resets it to 0 before the reorder
	 * runs.
	 */
	private int mark = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		list = (ListView) findViewById(R.id.locallist);
		localleft = (ImageButton) findViewById(R.id.localleft);
		bedit = (ImageButton) findViewById(R.id.localright);
		title = (TextView) findViewById(R.id.title);
		nosync = (LinearLayout) findViewById(R.id.notosync);
		adapter = new PanoViewAdapter(this, dataArray, list);
		list.setAdapter(adapter);
		uuid = this.getIntent().getStringExtra("uuid");
		tourid = this.getIntent().getStringExtra("tourid");
		panolist = this.getIntent().getStringExtra("panolist");
		
		localleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EditPanoActivity.this.finish();
			}
		});
		bedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs two or more thumbnails; with one or none it only shows the toast and the
				// screen stays open.
				if (selected.size() > 1) {
					Intent intent = new Intent(EditPanoActivity.this,
							DrapListActivity.class);
					// FORWARD_RESULT hands any result this screen was started for on to
					// DrapListActivity, since this screen finishes right after.
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					intent.putStringArrayListExtra("list", selected);
					intent.putExtra("uuid", uuid);
					intent.putExtra("tourid", tourid);
					startActivity(intent);
					EditPanoActivity.this.finish();
				} else {
					Toast.makeText(EditPanoActivity.this, "新建漫游需要至少选择两张全景图！", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Rebuilds dataArray and iselect from the database, and the selection with them (from
	 * panolist, or none). Any exception is swallowed, leaving only the rows read before it. A
	 * skipped row (Uploaded of 1 or less) sets bool, which shows the nosync panel.
	 */
	public void getFileDirfordb() {
		dataArray.clear();
		iselect.clear();
		selected.clear();
		mark = 0;
		title.setText(getString(R.string.upload_select));
		bool = false;
		try {
			Cursor c = helper.queryPano2(app.getAccountID());
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("PanoName"));
				String url = c.getString(c.getColumnIndex("Thumbnail"));
				String path = c.getString(c.getColumnIndex("PanoPath"));
				String time = c.getString(c.getColumnIndex("ShootTime"));
				String guid = c.getString(c.getColumnIndex("Guid"));
				String panoid = c.getString(c.getColumnIndex("LocalPanoID"));
				int likeCount = c.getInt(c.getColumnIndex("RecommendCount"));
				int visitCount = c.getInt(c.getColumnIndex("ViewCount"));
				int upload = c.getInt(c.getColumnIndex("Uploaded"));

				if (upload > 1) {
					dataArray.add(new PanoNet(name, time, url, path, guid,
							panoid, likeCount, visitCount, upload));
					iselect.add(false);
				} else {
					bool = true;
				}
			}
			c.close();
		} catch (Exception e) {
		}
		if(panolist!=null){
			arrayOrder();
		}
		if (bool == true) {
			nosync.setVisibility(View.VISIBLE);
		} else {
			nosync.setVisibility(View.GONE);
		}
	}

	// Moves the panoramas listed in panolist to the front, in that order, and marks them selected
	private void arrayOrder() {
		String[] s = panolist.split(",");
		for(int i=0;i<s.length;i++){
			for(int j=0;j<dataArray.size();j++){
				if(s[i].equals(dataArray.get(j).getLocalPanoID())){
					// Inserting at mark shifts the found item one place right, so it is removed at
					// j+1; ids [A,B,C] with panolist "C,A" give [C,A,B], with mark ending at 2.
					dataArray.add(mark,dataArray.get(j));
					dataArray.remove(j+1);
					iselect.set(mark,true);
					addSelect(dataArray.get(mark).getThumbnail());
					mark++;
					break;
				}
			}
		}
	}

	/**
	 * Appends on every call; after the third pick the title is formatted with the count 3.
	 */
	public void addSelect(String i) {
		selected.add(i);
		title.setText(getString(R.string.local_selectedcount,
				selected.size()));
	}

	/**
	 * Removes only the first equal thumbnail; at zero the title falls back to the plain upload
	 * prompt.
	 */
	public void minSelect(String i) {
		selected.remove(i);
		if (selected.size() == 0) {
			title.setText(getString(R.string.upload_select));
		} else {
			title.setText(getString(R.string.local_selectedcount,
					selected.size()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		// Runs on every resume, so dataArray, iselect and the selection are rebuilt from the
		// database and panolist, replacing taps made before the pause.
		getFileDirfordb();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		dataArray.clear();
		iselect.clear();
		// The adapter's list is dataArray itself, so it is already empty at this point.
		adapter.PanoViews.clear();
		adapter = null;
		list = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Copies oldPath to newPath and toasts the target path when done; it does nothing if the
	 * source is missing, and any exception shows the error toast.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				Toast.makeText(
						this,
						getString(R.string.play_savehascomplete) + "(" + newPath
								+ ")", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.play_saveerror),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Draws rows from the list it is given, which is dataArray, and reads selection state from the
	 * outer iselect by the same position.
	 */
	class PanoViewAdapter extends BaseAdapter {

		ViewHolder viewCache;
		private List<PanoNet> PanoViews;
		private PanoNet panoview;
		LayoutInflater layoutInflater;
		private ListView listview;
		

		public PanoViewAdapter(Context context, List<PanoNet> PanoViews,
				ListView listview) {

			this.PanoViews = PanoViews;
			this.listview = listview;
			layoutInflater = LayoutInflater.from(context);
			// Sets the activity's shared loader, not a field of the adapter.
			asyncImageLoader = new AsyncImageLoader(context);
		}

		@Override
		public int getCount() {
			return PanoViews.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private float x, ux;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.pano_item2, null);
				viewCache = new ViewHolder();
				viewCache.panoname = (TextView) convertView
						.findViewById(R.id.panoname);
				viewCache.panoimage = (ImageView) convertView
						.findViewById(R.id.panoimage);
				viewCache.panotime = (TextView) convertView
						.findViewById(R.id.panotime);
				viewCache.panoup = (TextView) convertView
						.findViewById(R.id.panoupload);
				viewCache.panobg = (ImageView) convertView
						.findViewById(R.id.item_bg);
				viewCache.panoselect = (ImageView) convertView
						.findViewById(R.id.select);

				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewHolder) convertView.getTag();
				// Recycled rows are cleared first, so selection marks stay hidden unless iselect
				// turns them on below.
				resetViewHolder(viewCache);
			}
			panoview = PanoViews.get(position);

			viewCache.panoname.setText(panoview.getPanoName());
			// Tagging the image with its URL lets the callback find the row by URL; if the row has
			// been reused for another URL, the lookup returns null and the image is dropped.
			viewCache.panoimage.setTag(panoview.getThumbnail());
			Drawable cachedImage = asyncImageLoader.loadDrawableNet(
					panoview.getThumbnail(), new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listview
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}

						}
					});
			// A null result means the image is not ready yet, so the placeholder shows until the
			// callback sets it.
			if (cachedImage == null) {
				viewCache.panoimage.setImageResource(R.drawable.pano_thumbnail);
			} else {
				viewCache.panoimage.setImageDrawable(cachedImage);
			}

			// panotime shows the visit count and panoup shows the like count.
			viewCache.panotime.setText(panoview.getVisitCount() + "");
			viewCache.panoup.setText(panoview.getLikeCount() + "");
			if (iselect.get(position) == true) {
				viewCache.panoselect.setVisibility(View.VISIBLE);
				viewCache.panobg.setVisibility(View.VISIBLE);
			}
			// A new listener is set on each bind, so the captured position always matches the
			// row's current item.
			convertView.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ViewHolder viewHolder = (ViewHolder) v
							.getTag();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (iselect.get(position) != true) {
							viewHolder.panoselect.setVisibility(View.VISIBLE);
							viewHolder.panobg.setVisibility(View.VISIBLE);
							iselect.set(position, true);
							addSelect(dataArray.get(position).getThumbnail());
						} else if ((iselect.get(position) == true)) {
							viewHolder.panoselect.setVisibility(View.GONE);
							viewHolder.panobg.setVisibility(View.GONE);
							iselect.set(position, false);
							minSelect(dataArray.get(position).getThumbnail());
						}
					}
					// Returning true takes every touch event, so only this release handler reacts
					// to the row.
					return true;
				}
			});

			return convertView;
		}

		/**
		 * Restores the row to blank and unselected before it is bound to another item.
		 */
		protected void resetViewHolder(ViewHolder viewHolder) {
			viewCache.panoname.setText(null);
			viewCache.panoimage.setImageDrawable(null);
			viewCache.panotime.setText(null);
			viewCache.panoup.setText(getString(R.string.pano_no));
			
			viewCache.panobg.setVisibility(View.GONE);
			viewCache.panoselect.setVisibility(View.GONE);
		}

	}

	static class ViewHolder {
		private TextView panoname;
		private ImageView panoimage;
		private TextView panotime;
		private TextView panoup;
		private ImageView panobg;
		private ImageView panoselect;
	}
}
