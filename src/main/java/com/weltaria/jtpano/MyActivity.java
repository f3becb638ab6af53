/*
 * Shows the signed-in account's panoramas and tours in two swipeable pull-to-refresh lists,
 * switched by two tab buttons and filled from the database helper by getFileDirfordb and
 * getToursfordb. Imported pictures whose width is twice their height are copied to storage with a
 * thumbnail and a database row. onlinePh sends pending fish-eye shots on a HandlerThread, then
 * polls the server until each stitched pano can be downloaded. Background tasks and threads post
 * message codes to the updateview handler, which reloads lists and adapters on the main thread.
 * onResume replays the deletes and edits recorded in the Uploaded column.
 */
package com.weltaria.jtpano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipelistview.BaseSwipeListViewListener;
import com.handmark.pulltorefresh.library.swipelistview.SwipeListView;
import com.weltaria.android.pano.CallBackProess;
import com.weltaria.android.pano.PanoUtils2;
import com.weltaria.jtpano.album.AlbumActivity;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.my.CreatTourActivity;
import com.weltaria.jtpano.my.EditNameActivity;
import com.weltaria.jtpano.my.TourAdapter;
import com.weltaria.jtpano.play.PicPlayActivity;
import com.weltaria.jtpano.play.TourPlayActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.AsyncImageLoader;
import com.weltaria.jtpano.utils.DatabaseHelper;
import com.weltaria.jtpano.utils.HttpHelper;
import com.weltaria.jtpano.utils.HttpMultipartPost;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.weltaria.jtpano.utils.PanoUtils;
import com.weltaria.jtpano.utils.SDCardUtil;
import com.weltaria.jtpano.view.RotateImageView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends AbstractActivity {

	/**
	 * Binds the Tours list to tourlist; it is created in initView and notified after each tour
	 * reload in onActivityResult, onResume and handler messages 4 and 8.
	 */
	private TourAdapter tourAdapter;
	public PullToRefreshSwipeListView tourlist;

	public boolean isedit=false;
	/**
	 * Main-thread handler, an updateview created in onCreate; background tasks, the upload
	 * HandlerThread and the broadcast receiver post numbered messages to it so list and view
	 * changes run on the UI thread.
	 */
	public  Handler update;
	public  PullToRefreshSwipeListView list;
	public int init = 0;
	public int state;
	private String lang;
	/**
	 * Size of the window of dataArray that paging copies into nowArray for display; it starts at
	 * 10 and grows by 10 each time the last visible row is reached.
	 */
	private int  nowitem = 10;
	private RotateImageView rotate;
	private LinearLayout cusButton;
	private RelativeLayout pingnow;
	/**
	 * Created by the PanoViewAdapter constructor, so it is null until initView builds the adapter;
	 * the download runnable and update(PanoNet, String) use it too.
	 */
	private AsyncImageLoader asyncImageLoader;
	private ImageButton localleft, bedit;
	private ImageView pingxx;
	private PanoViewAdapter adapter;
	private Button btnPic, btnRoma;
	private TextView picount, pingcount;
	/**
	 * Set to the newest activity in onCreate and handed out by getinstance.
	 */
	private static MyActivity instance;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private ChangeLikeNumber changeLikeNumber;
	/**
	 * IsPublic preference, read at each tap of the upload button; sent as the public flag with
	 * every shot and written into rows completed by update(PanoNet, String).
	 */
	private int statepublic;
	private AccountService accountService = new AccountService();
	/**
	 * Number of rows with Uploaded 0 at the last load; copied into totalcount before an upload run
	 * so the progress label reads n of that count.
	 */
	private int fishcount = 0;
	/**
	 * Handler on the HandlerThread of the latest onlinePh run; null until the first run.
	 */
	private Handler myhandler;
	/**
	 * The two runnables of the latest onlinePh run, kept so canclePh can remove them from
	 * myhandler's queue.
	 */
	private Runnable down,up;
	private final Handler speedhandler = new Handler();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		instance = this;
		list = (PullToRefreshSwipeListView) findViewById(R.id.locallist);
		tourlist = (PullToRefreshSwipeListView) findViewById(R.id.tourlist);
		localleft = (ImageButton) findViewById(R.id.localleft);
		bedit = (ImageButton) findViewById(R.id.localright);
		btnPic = (Button) findViewById(R.id.picture);
		btnRoma = (Button) findViewById(R.id.roma);
		pingxx = (ImageView) findViewById(R.id.pingxx);
		cusButton = (LinearLayout) findViewById(R.id.piliang);
		pingnow = (RelativeLayout) findViewById(R.id.pingnow);
		picount = (TextView) findViewById(R.id.picount);
		pingcount = (TextView) findViewById(R.id.pingcount);
		rotate = (RotateImageView) findViewById(R.id.autor);
		// The device id goes into DevID, which each fish-eye send passes to PanoUtils2.getPano and
		// onlinePh2 passes to PanoUtils.getMap.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		DevID =  tm.getDeviceId(); 
		lang = Locale.getDefault().getLanguage();
		// initView loads both lists from the database and attaches the adapters; update is created
		// after it, which works because nothing on that load path posts a message.
		initView();
		update = new updateview();

		// Tapping pingxx stops a running upload through canclePh.
		pingxx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				canclePh();
			}
		});

		localleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Request code 3 returns the chosen album pictures, which onActivityResult
				// imports.
				Intent i = new Intent(MyActivity.this, AlbumActivity.class);
				startActivityForResult(i, 3);

			}
		});

		bedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				   
				// Request code 2: when tour creation returns, onActivityResult reloads Tours
				// whatever the result code.
				Intent i = new Intent(MyActivity.this, CreatTourActivity.class);
				startActivityForResult(i,2);

			}
		});

		cusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			// IsPublic is read into statepublic here so each send in this run uses the current
			// preference; cc counts how often the mobile-data warning was shown.
			SharedPreferences sp = getSharedPreferences("com.weltaria.jtpano", Context.MODE_PRIVATE);
			statepublic = sp.getInt("IsPublic", 0);
			int cc =sp.getInt("cc", 0);
			// isConnect gives 0 for mobile, 1 for Wi-Fi and -1 otherwise. On mobile with cc at 0,
			// 1, 2 or 3 the dialog opens and cc rises by one, so the fourth warning leaves cc at 4
			// and from the fifth tap on the upload starts without asking. totalcount is copied
			// from fishcount so the progress label counts against it.
			if(isConnect(MyActivity.this)==0){
				if (cc>3) {
					totalcount = fishcount;
					onlinePh();
				} else {
					SharedPreferences.Editor editor = sp.edit();
			        editor.putInt("cc", cc+1);
					editor.commit();
					creteDialog();
				}
			}else if(isConnect(MyActivity.this)==1){
				totalcount = fishcount;
				onlinePh();
			}else{
				Toast.makeText(MyActivity.this, R.string.nonetwork, Toast.LENGTH_SHORT).show();
			}
			}
		});

		btnPic.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				// Local tab: shows the pano list and album button and hides the tour list and
				// create button.
				btnPic.setBackgroundResource(R.drawable.nav_btn_2x);
				btnRoma.setBackgroundDrawable(null);
				// Padding is set again after each background change so both buttons keep the same
				// 15 by 5 dp insets.
				btnPic.setPadding(dip2px(15), dip2px(5), dip2px(15), dip2px(5));
				btnRoma.setPadding(dip2px(15), dip2px(5), dip2px(15), dip2px(5));
				btnPic.setTextColor(getResources().getColor(R.color.userbutton));
				btnRoma.setTextColor(getResources().getColor(R.color.moretext));
				list.setVisibility(View.VISIBLE);
				localleft.setVisibility(View.VISIBLE);
				bedit.setVisibility(View.GONE);
				tourlist.setVisibility(View.GONE);
			}
		});

		btnRoma.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onClick(View v) {
				// Tour tab: the mirror of the local tab, showing the tour list and create button.
				btnPic.setBackgroundDrawable(null);
				btnRoma.setBackgroundResource(R.drawable.nav_btn_2x);
				btnPic.setPadding(dip2px(15), dip2px(5), dip2px(15), dip2px(5));
				btnRoma.setPadding(dip2px(15), dip2px(5), dip2px(15), dip2px(5));
				btnPic.setTextColor(getResources().getColor(R.color.moretext));
				btnRoma.setTextColor(getResources().getColor(R.color.userbutton));
				list.setVisibility(View.GONE);
				localleft.setVisibility(View.GONE);
				bedit.setVisibility(View.VISIBLE);
				tourlist.setVisibility(View.VISIBLE);
		
			}
		});
	
		list.setOnItemClickListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// Positions from the swipe list are one past the row index, hence position-1.
				// nowArray is the first rows of dataArray in the same order, so that index also
				// fits dataArray. While any row is swiped open, a tap only closes it.
				if (list.isAllclosed()) {
					// Rows with Uploaded 0 (fish-eye shots not yet sent) or 2 (all bytes sent by
					// the upload run) do not open the player.
					if (dataArray.get(position-1).getUploaded() != 0 && dataArray.get(position-1).getUploaded() != 2) {
						Intent i = new Intent(MyActivity.this, PicPlayActivity.class);
						i.putExtra("pano", dataArray.get(position-1));
						i.putExtra("pos", position-1);
						startActivity(i);
					}
				} else {
					list.closeOpenedItems();
				}
				super.onClickFrontView(position);
			}
		});

		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last row widens the window by ten rows and redraws.
				paging(true, true);
			}
		});

		tourlist.setOnItemClickListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// Same one-based position as the pano list, here indexing Tours, which the tour
				// adapter shows in full.
				if (tourlist.isAllclosed()) {
					Intent i = new Intent(MyActivity.this, TourPlayActivity.class);
					i.putExtra("tour", Tours.get(position-1));
					i.putExtra("local", true);
					startActivity(i);
				} else {
					tourlist.closeOpenedItems();
				}
				super.onClickFrontView(position);
			}
		});

		list.setOnRefreshListener(new OnRefreshListener<SwipeListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				// The label shows the refresh time; GetPanoTask ends with message 5, which reloads
				// from the database and calls onRefreshComplete, also when the request fails.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetPanoTask(MyActivity.this).execute(true);
			}
		});
		
		tourlist.setOnRefreshListener(new OnRefreshListener<SwipeListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// GetTourTask ends with message 4, which reloads tours and completes the refresh.
				new GetTourTask(MyActivity.this).execute(true);
			}
		});

		changeLikeNumber = new ChangeLikeNumber();
		// The receiver listens for an action named after this class, so senders use MyActivity's
		// class name as the action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyActivity.class.getName());
		registerReceiver(changeLikeNumber, filter);
	
		// offTours was filled by initView's getToursfordb above; with a connection and at least
		// one tour in it, SyncTask posts them to the server.
		if(app.isOnline()&&offTours.size()!=0){
			  new SyncTask(this).execute();
		}
		
	}

	private void initView() {

		// Load errors are dropped so the lists are still built, possibly empty.
		try {
			getFileDirfordb(false);
			getToursfordb();
		} catch (Exception e) {

		}
		// The same invisible 55 dp button is added as footer to both lists, leaving that much
		// empty space after the last row.
		Button tv = new Button(this);
		tv.setVisibility(View.INVISIBLE);
		tv.setHeight(PanoUtils.dip2px(this, 55));
		list.addFooterView2(tv);
		tourlist.addFooterView2(tv);
		// The pano adapter shows nowArray, the paged window, while the tour adapter shows the
		// whole Tours list; both are the activity's own lists, refilled in place, so reloads reach
		// the adapters.
		adapter = new PanoViewAdapter(this, nowArray, list);
		tourAdapter = new TourAdapter(this, Tours, tourlist);
		list.setAdapter(adapter);
		list.OnScrollListener();
		tourlist.setAdapter(tourAdapter);
		tourlist.OnScrollListener();

		// Each list gets its own empty view, shown while its adapter has no rows.
		View view = LayoutInflater.from(this).inflate(R.layout.null_list, null);
		ImageView image = (ImageView) view.findViewById(R.id.null_image);
		TextView text = (TextView) view.findViewById(R.id.null_text);
		image.setImageResource(R.drawable.no_date_local);
		text.setText(getString(R.string.no_pano));
		View view2 = LayoutInflater.from(this).inflate(R.layout.null_list, null);
		ImageView image2 = (ImageView) view2.findViewById(R.id.null_image);
		TextView text2 = (TextView) view2.findViewById(R.id.null_text);
		image2.setImageResource(R.drawable.no_date_roam);
		text2.setText(getString(R.string.no_roma));
		list.setEmptyView(view);
		tourlist.setEmptyView(view2);
	}

	private void paging(boolean notifyAdapter, boolean growWindow) {
		nowArray.clear();
		// Shows the first nowitem rows. Example with 25 rows: the calls show 10, then 20, then all
		// 25, and nowitem grows 10 to 20 to 30. Once dataArray is no longer than nowitem, nothing
		// grows. growWindow is true only from the last-item listener, so reloads from the database
		// keep the current window size.
		if (growWindow && dataArray.size() > nowitem) {
			nowitem = nowitem + 10;
		}
		if (dataArray.size() < nowitem) {
			for (int i = 0; i < dataArray.size(); i++) {
				nowArray.add(dataArray.get(i));
			}
		} else {
			for (int i = 0; i < nowitem; i++) {
				nowArray.add(dataArray.get(i));
			}
		}
		// initView calls getFileDirfordb(false) before the adapter exists, so notifyAdapter must
		// stay false on that path.
		if (notifyAdapter) {
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 imports one gallery picture, code 2 is the return from tour creation and code 3
		// brings a list of album paths.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK && null != data) {
				SharedPreferences sp = getSharedPreferences("com.weltaria.jtpano", Context.MODE_PRIVATE);
				// The pano preference counts imported panos and numbers the default name: with 4
				// stored, the new pano is named the pano string plus 5 and 5 is stored.
				int number = sp.getInt("pano", 0);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				String time = sdf2.format(new Date(System.currentTimeMillis()));
				// The timestamp becomes part of a file name by turning spaces into underscores and
				// colons into dashes.
				String name = "Photo_" + time.replace(" ", "_").replace("/", "-").replace(":", "-");
				String panoname = getString(R.string.pano) + (number + 1);
				try {
					BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(picturePath, false);
					// Only pictures whose width is exactly twice their height count as panoramas,
					// for example 4096 by 2048; 4000 by 2048 gives about 1.95 and is refused.
					float bi = (float) brd.getWidth() / (float) brd.getHeight();
					if (bi==2.0) {
						SDCardUtil.panoToSdcard(picturePath, name, time, panoname,app.getAccountID(), MyActivity.this, sp.getInt("IsPublic", 0));
						brd.recycle();
						SharedPreferences.Editor ed = sp.edit();
						ed.putInt("pano",number + 1);
						ed.commit();
						toast(getString(R.string.action_success));
						// Message 6 reloads the rows and redraws the list.
						update.sendEmptyMessage(6);
					} else { 
						toast(getString(R.string.my_nopano));
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast(getString(R.string.my_daofaile));
				}
			}
			
		}else if(requestCode == 2){
			try {
				getToursfordb();
				tourAdapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
		} else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK && null != data) {
				// This local list shadows the field of the same name inside the branch; it holds
				// the picked picture paths.
				ArrayList<String> list = data.getStringArrayListExtra("list");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SharedPreferences sp = getSharedPreferences("com.weltaria.jtpano", Context.MODE_PRIVATE);
				int number = sp.getInt("pano", 0);
				int c = 0;
				for (int i = 0; i < list.size(); i++) {
					String time = sdf2.format(new Date(System.currentTimeMillis()));
					// The index is appended because several pictures can be imported within the
					// same second and would otherwise share a name.
					String name = "Photo_" + time.replace(" ", "_").replace("/", "-").replace(":", "-") + i;
					String picturePath = list.get(i);
					// The number only rises on a successful import. Starting at 4 with three picks
					// of which the second is refused, names end in 5 and 6, 6 is stored and the
					// toast reports 2.
					String panoname = getString(R.string.pano) + (number + 1);
					try {
						BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(picturePath, false);
						float bi = (float) brd.getWidth() / (float) brd.getHeight();
						if (bi == 2.0) {
							// This branch uses the activity's own panoToSdcard, which stores the
							// row with Uploaded 1.
							panoToSdcard(picturePath, name, time, panoname,
									app.getAccountID(), MyActivity.this, sp.getInt("IsPublic", 0));
							brd.recycle();
							number++;
							c++;
						}
					} catch (Exception e) {

						// A picture that fails to decode or copy is skipped and the loop goes on
						// with the next path.
						e.printStackTrace();
					}
				}
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt("pano", number);
				ed.commit();
				toast(getString(R.string.my_daosuccess, c));
				// Message 0 reloads the list; message 7 then starts uploading the new Uploaded 1
				// rows when on Wi-Fi and no batch is running.
				update.sendEmptyMessage(0);
				update.sendEmptyMessage(7);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	public void panoToSdcard(String fileurl, String name, String time, String panoname, int account, Context mContext, int ispublic) throws IOException {
		String thumbnailUrl = Environment.getExternalStorageDirectory().toString() + "/JTPano/Thumbs/"+ name + ".jpg";
		BitmapRegionDecoder bmDecoder = BitmapRegionDecoder.newInstance(fileurl, false);
		int width = bmDecoder.getWidth();
		int hight = bmDecoder.getHeight();
		bmDecoder.recycle();
		// The sample size is the longer side divided by 512, rounded down: 4096 by 2048 gives 8
		// and a 512 by 256 thumbnail. A longer side under 512 gives 0, which BitmapFactory handles
		// like 1.
		if (width > hight) {
			width = width / 512;
		} else {
			width = hight / 512;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = width;
		Bitmap resizeBmp = BitmapFactory.decodeFile(fileurl, options);
		FileOutputStream out = new FileOutputStream(thumbnailUrl);
		resizeBmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		resizeBmp.recycle();
		out.flush();
		out.close();
		// The full image path is the thumbnail path with Thumbs replaced by Images.
		String panopath = thumbnailUrl.replace("Thumbs", "Images");
		copyFile(fileurl, panopath);
		ContentValues values = new ContentValues();
		values.put("PanoName", panoname);
		values.put("Thumbnail", thumbnailUrl);
		values.put("PanoPath", panopath);
		// The small path points at the same full copy; update(PanoNet, String) replaces both paths
		// with server URLs after upload.
		values.put("PanoPathSmall", panopath);
		values.put("ShootTime", time);
		values.put("AccountID", account);
		values.put("LocalPanoID", name);
		// Guid is a fresh random UUID; getPanoinfo sends it as both guid and LocalPanoID.
		values.put("Guid", java.util.UUID.randomUUID().toString());
		values.put("IsPublic", ispublic);
		values.put("Uploaded", 1);
		helper.getWritableDatabase();
		helper.insert(values);
	}
	
	public void deleteTours(int pos){
		// A tour with TourID 0 is removed from the database only; others go to DeleteTourTask,
		// which removes the local rows after the server agrees or marks them Uploaded -1 for a
		// retry on resume.
		if(Tours.get(pos).getTourID()==0){
			deleteTour(Tours.get(pos).getUuid());
		}else{
		   new DeleteTourTask(this).execute(Tours.get(pos).getTourID()+"",Tours.get(pos).getUuid());
		}
		// The tour leaves the list at once, whatever the server answers; message 8 redraws the
		// tour list.
		Tours.remove(pos);
		update.sendEmptyMessage(8);
	}
	
	private void deleteTour(String uuid) {
		// Removes the tour row and the rows binding panos to it, both keyed by the tour's uuid.
		helper.getReadableDatabase();
		helper.deleteTour(uuid);
		helper.deleteTourinBind(uuid);
	}
	
	private String getTime(String time){
		// Replaces colons with slashes only in the first ten characters and keeps the rest as is;
		// the string needs at least ten characters or substring throws.
		String t=time.substring(0, 10);
		String t2=time.substring(10, time.length());
		t=t.replace(":", "/");
		return t+t2;
	}
	
	public int isConnect(Context context) {
		// Classifies the active network: 0 mobile, 1 Wi-Fi, -1 for no network or any other type.
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			 int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				  netType = 0;
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				  netType = 1;
			}
		}
		return netType;
	}
	

	private Map getPanoinfo(PanoNet pp) {
		// Builds the form fields for UploadPanoTask; the Guid is sent as both guid and
		// LocalPanoID.
		Map params = new HashMap();
		params.put("guid", pp.getGuid());
		params.put("LocalPanoID", pp.getGuid());
		params.put("panoname", pp.getPanoName());
		params.put("panodesc", pp.getPanoDetail() + "");
		params.put("IsPublic", pp.getIsPublic() + "");
		String x = pp.getGisX();
		String y = pp.getGisY();
		// Only a null GisX triggers the fallback, and then both coordinates come from the app's
		// current location, even if GisY was set.
		if (x == null) {
			x = app.getLat();
			y = app.getLng();
		}
		// Single rows declare one source image and all others four, matching the fish-eye files
		// built in the up runnable.
		if (pp.getSingle() == 1) {
			params.put("imagenum", "1");
		} else {
			params.put("imagenum", "4");
		}
		params.put("x", x);
		params.put("y", y);
		params.put("UserKey", app.getUserKey());
		params.put("platform", android.os.Build.MODEL);
		params.put("osversion", android.os.Build.VERSION.RELEASE);
		params.put("version", "1.0");
		params.put("imageformat", "jpg");
		params.put("apptype", "3");
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("PanoLogoType", app.getPanoLogoType()+"");
		params.put("PanoLogoUrl", app.getPanoLogoUrl());
		return params;
	}

	private void batchSync() {
		// Starts one UploadPanoTask per imported row waiting with Uploaded 1, walking from the end
		// of dataArray. Message 7 sets upload_state before calling; the flag is cleared here once
		// the tasks are started, not when they finish.
		for (int i = dataArray.size() - 1; i >= 0; i--) {
			if (dataArray.get(i).getUploaded() == 1 ) {
				new UploadPanoTask(this).execute(dataArray.get(i));
			}
		}
		upload_state = false;
	}
	/**
	 * threadStop set means the loops keep going. Clearing it makes a running runnable leave at its
	 * next check. removeCallbacks only drops runnables that have not started; before the first run
	 * there is no handler and nothing to drop.
	 */
	private void canclePh() {
		threadStop = false;
		isonline = false;
		update.sendEmptyMessage(3);
		if (myhandler != null) {
			myhandler.removeCallbacks(up);
			myhandler.removeCallbacks(down);
		}
	}
	
	/**
	 * Work runs on a new HandlerThread so that network calls and sleeps stay off the main thread:
	 * up sends the shots, then down polls and downloads the stitched panos.
	 */
	public  void  onlinePh() {
		// The upload button gives way to the progress panel until message 3 hides it.
		cusButton.setVisibility(View.GONE);
		pingnow.setVisibility(View.VISIBLE);
		// threadStop true lets both runnables proceed; isonline true makes the adapter show upload
		// text and stops reloads from rewriting the panel labels.
		threadStop = true;
		isonline = true;
		pieceArr.clear();
		// Resets the field used by getUploadSpeed; pieceArr is refilled by the up runnable.
		time = 0;
		// totalsize is summed from the pending fish-eye files before the copy below.
		getTotalSize();
		// up walks this copy, so a reload of dataArray on the main thread meanwhile neither shifts
		// nor empties the rows it sends.
		final List<PanoNet> sendArr = new ArrayList<PanoNet>(dataArray);
		// The thread of the previous run ends after the work it is doing; each run has its own.
		if (myhandler != null) {
			myhandler.getLooper().quit();
		}
		// up is posted before down on this single looper, so down starts only after up has
		// returned and pieceArr is complete.
		HandlerThread thread = new HandlerThread("MyThread");    
		thread.start();     
		myhandler = new Handler(thread.getLooper()); 
		down=new Runnable() {
			public void run() {
				// Message 9 switches the rotating icon to the stitch image.
				update.sendEmptyMessage(9);
				 HttpHelper httpHelper = new HttpHelper();
				// pieceArr holds the rows the up runnable sent or found with a LocalPanoID already
				// set. arg1 is the 1-based position shown as "n/totalcount".
				for (int i = 0; i < pieceArr.size(); i++) {
					// After canclePh clears threadStop, the loop stops before the next row.
					if (threadStop) {
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = i + 1;
						update.sendMessage(msg);
					} else {
						break;
					}
					boolean downfor=true;
					HashMap<String, String> params = new HashMap<String, String>();
					PanoNet newP = pieceArr.get(i);
					String panoid = newP.getLocalPanoID();
					params.put("action", "panoprogresspano");
					params.put("panoid", panoid);
					String Result = null;
					// This local time shadows the field; it allows 60 waits of 5 seconds. The poll
					// made with time at 0 calls canclePh, so a row still answering 0 is given up
					// after 61 polls, about five minutes.
					int time = 60;
					while (true) {
						try {
							if(threadStop){
							 Result = httpHelper.postProgress(params);
							 String s=PanoUtils.getProFromJson(Result);
							 if(s.equals("0")){
								 // still being stitched on the server: poll again in 5 seconds
								 if (time == 0) {
									 canclePh();
									 toast(getString(R.string.my_outtime));
								 }
								 Thread.sleep(5000);
								 time = time - 1;
								 continue;
							 }else if(s.equals("1")){
								 downfor=true;
							 }else if(s.equals("2")){
								 downfor=false;
							 }else if(s.equals("3")){
							     downfor=false;
							 }else if(s.equals("4")){
								 downfor=false;
							 }else if(s.equals("-1")){
								downfor=false;  
							 }else{
								 downfor=false;
							 }
							}
								// For a finished stitch, the stream from the pano URL is saved
								// through SDCardUtil with the thumbnail URL and the full JSON, the
								// row is marked 3 in memory, the image loader learns the thumbnail
								// changed, message 1 redraws and refreshes from the server, and
								// the fish-eye files are removed.
								if (threadStop&&downfor) {
									String turl=PanoUtils.getTurlFromJson(Result);
									InputStream is = PanoUtils.getImageStream(PanoUtils.getUrlFromJson(Result));
									SDCardUtil.panoToSdcard(is,newP.getThumbnail(), MyActivity.this, turl, Result, helper);
									newP.setUploaded(3);
									asyncImageLoader.setChangeUrl(newP.getThumbnail());
									update.sendEmptyMessage(1);
									toast(getString(R.string.local_stitchsuccess));
									SDCardUtil.deleteFishEye(newP.getThumbnail());
									System.gc();
									break;
								}
								// Skipped or cancelled rows leave the poll here and the for loop
								// moves to the next row.
								break;
					
						} catch (JSONException e) {
							e.printStackTrace();
							break;
						} catch (InterruptedException e) {

							e.printStackTrace();
							break;
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
							break;
						} catch (Exception e) {

							e.printStackTrace();
							break;
						}
					}
				}
				// When all rows are done, message 3 hides the panel, 0 reloads rows from the
				// database and 10 restores the upload icon.
				isonline = false;
				update.sendEmptyMessage(3);
				update.sendEmptyMessage(0);
				update.sendEmptyMessage(10);
			}
		};
		
		
		up=new Runnable() {
			@Override
			public void run() {
				boolean downstart = true;
				// Walks sendArr from the end. Rows with Uploaded 0 and no LocalPanoID have their
				// fish-eye pictures sent now. Rows that already have one were sent earlier and go
				// to pieceArr for the progress poll.
				for (int n = sendArr.size() - 1; n >= 0; n--) {
					if (!threadStop) {
						break;
					}
					if (sendArr.get(n).getUploaded() == 0) {
						if (sendArr.get(n).getLocalPanoID() == null) {

							final PanoNet row = sendArr.get(n);
							String name = row.getPanoName();
							String url = row.getThumbnail();
							String direction = row.getVideoType();
							String x = row.getGisX();
							String y = row.getGisY();
							if (x == null) {
								x = app.getLat() + "";
								y = app.getLng() + "";
							}
							// Fish-eye files sit beside the thumbnail: a thumbnail ending
							// Thumbs/Photo_x.jpg gives FishEyeImages/Photo_x_1.jpg, and for
							// non-single rows also _2 to _4. The thumbnail path must contain .jpg
							// or substring throws and the catch below ends the run.
							String url2 = url.replace("Thumbs", "FishEyeImages");
							String urlheader = url2.substring(0, url2.indexOf(".jpg")) + "_";
							String[] urls;
							if (row.getSingle() == 1) {
								urls = new String[1];
								urls[0] = urlheader + "1.jpg";
							} else {
								urls = new String[4];
								urls[0] = urlheader + "1.jpg";
								urls[1] = urlheader + "2.jpg";
								urls[2] = urlheader + "3.jpg";
								urls[3] = urlheader + "4.jpg";
							}
							int lens = 1;
							String uuid = row.getGuid();
							try {
									PanoUtils2 utils = new PanoUtils2(MyActivity.this, true);
									// getPano sends the files on this thread and returns the
									// server's JSON; its progress callback posts message 12 with
									// bytes sent, the total and the row, which drive the progress
									// bar and speed.
									String Result = utils.getPano(urls, uuid, lens, DevID, lang, name, "PanoShoot", "3.6.5", x, y, app.getAccountID()+"", app.getUserKey(), app.getPanoLogoType()+"", app.getPanoLogoUrl(),statepublic, direction,
											new CallBackProess(){
										@Override
										public void execute(long arg0, long arg1) {
											Message msg = new Message();
											msg.what = 12;
											msg.arg1 = (int) arg0;
											msg.arg2 = (int) arg1;
											msg.obj = row;
											update.sendMessage(msg);
										}
									});
									// Stores the returned panoid as LocalPanoID on the row keyed
									// by its thumbnail path, and hands the row on to down's poll.
									update(url, Result);
									// The same panoid is set on the in-memory row so down can poll
									// with it without a reload.
									row.setLocalPanoID(new JSONObject(Result).getJSONObject("o").getString("panoid"));
									pieceArr.add(row);
							} catch (Exception e) {
								e.printStackTrace();
								isonline=false;
								if (downstart) {
									update.sendEmptyMessage(3);
								}
								toast(getString(R.string.local_stitchfailed));
								break;
							}
						} else {
							pieceArr.add(sendArr.get(n));
						}
					}
				}
				// isonline is cleared when the sends end, while down may still be polling.
				isonline = false;
			}
		};
		
		myhandler.post(up);
		myhandler.post(down);
	}
	
	public  void  onlinePh2() {
		// Starts one HttpMultipartPost per pending row that has no LocalPanoID, with coordinates 0
		// when GisX is null and the same one or four fish-eye paths as the up runnable.
		update.sendEmptyMessage(10);
		threadStop = true;
		isonline = true;
		pieceArr.clear();
		getTotalSize();
		for (int n = dataArray.size() - 1; n >= 0; n--) {
			if (dataArray.get(n).getUploaded() == 0) {
				if (dataArray.get(n).getLocalPanoID() == null) {
					String name = dataArray.get(n).getPanoName();
					String url = dataArray.get(n).getThumbnail();
					String x = dataArray.get(n).getGisX();
					String y = dataArray.get(n).getGisY();
					if (x == null) {
						x = "0";
						y = "0";
					}
					url = url.replace("Thumbs", "FishEyeImages");
					String urlheader = url.substring(0, url.indexOf(".jpg")) + "_";
					String[] urls;
					if (dataArray.get(n).getSingle() == 1) {
						urls = new String[1];
						urls[0] = urlheader + "1.jpg";
					} else {
						urls = new String[4];
						urls[0] = urlheader + "1.jpg";
						urls[1] = urlheader + "2.jpg";
						urls[2] = urlheader + "3.jpg";
						urls[3] = urlheader + "4.jpg";
					}
					int lens = 1;
					String uuid = dataArray.get(n).getGuid();
					
					Map<String, String> map=PanoUtils.getMap(4,name, uuid, lens, DevID, "PanoShoot", "3.6.5", x, y, app.getAccountID()+"", app.getUserKey(), app.getPanoLogoType()+"", app.getPanoLogoUrl(),statepublic,4);
					PanoNet net = dataArray.get(n);
					HttpMultipartPost post = new HttpMultipartPost(this, urls, map, net);
					post.execute();
				}
			}
		}
	}

	/**
	 * totalsize sums bytes of the pending fish-eye files; totalcount is the number shown after the
	 * slash in the progress label.
	 */
	private int  totalsize,totalcount;
	private void getTotalSize() {
		// For each Uploaded 0 row, adds the sizes of the _1 to _4 fish-eye files that exist, so a
		// single-shot row adds only its one file. The sum is an int, which holds up to about 2 GB.
		totalsize=0;
		for (int n = dataArray.size() - 1; n >= 0; n--) {
			if (dataArray.get(n).getUploaded() == 0) {
					String url = dataArray.get(n).getThumbnail();
					url = url.replace("Thumbs", "FishEyeImages");
					String urlheader = url.substring(0, url.indexOf(".jpg")) + "_";
					String[] urls=new String[4];
					urls[0] = urlheader + "1.jpg";
					urls[1] = urlheader + "2.jpg";
					urls[2] = urlheader + "3.jpg";
					urls[3] = urlheader + "4.jpg";
					for(int i=0;i<urls.length;i++){
						   File file=new File(urls[i]);
						   if (file.exists()){
								totalsize += file.length() ;
						   }
					}
			}
		}
	}
	
	   public String getAPNType(Context context) {
			// Same classification as isConnect, as the text 3G, WIFI or no, for the timing log.
			String netType = "no";
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				int nType = networkInfo.getType();
				if (nType == ConnectivityManager.TYPE_MOBILE) {
					netType = "3G";
				} else if (nType == ConnectivityManager.TYPE_WIFI) {
					netType = "WIFI";
				}
			}
			return netType;
		}

		private void printTime(int type) {
			// Appends one timing field to JTPano/time.txt. Type 0 starts a line with model,
			// network and clock time and sets both marks; 1 and 6 write fixed markers; 5 writes
			// milliseconds since the line start and ends the line; any other type writes
			// milliseconds since the last mark and moves it.
			File file = new File(Environment.getExternalStorageDirectory().toString() + "/JTPano/time.txt");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileWriter fw = null;
			BufferedWriter bw = null;
			try {
				// hh is the 12-hour clock, so morning and afternoon times look alike in the log.
				SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				fw = new FileWriter(file, true);
				bw = new BufferedWriter(fw);
				if (type == 0) {
					lineStartTime = System.currentTimeMillis();
					lastMarkTime = lineStartTime;
					String datetime = tempDate.format(new java.util.Date(lineStartTime))
							.toString();
					String myreadline = android.os.Build.MODEL + "," + getAPNType(this) + "," + datetime;
					bw.write(myreadline + ",");
				} else if (type == 5) {
					long elapsed = System.currentTimeMillis() - lineStartTime;
					// The line break is written twice, so records are separated by an empty line.
					bw.write(elapsed + "\n");
					bw.newLine();
				} else if (type == 1) {
					bw.write("1,");
				} else if (type == 6) {
					bw.write("4,");
				} else {
					long now = System.currentTimeMillis();
					long elapsed = now - lastMarkTime;
					lastMarkTime = now;
					bw.write(elapsed + ",");
				}
				bw.flush();
				bw.close();
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					bw.close();
					fw.close();
				} catch (IOException e1) {

				}
			}
		}

		private void updateState(String url) {
			// Called from message 12 once all bytes are counted: the row keyed by this thumbnail
			// becomes Uploaded 2 and ThumbnailUrl gets the local path. saveDataPano later raises 2
			// to 3 once the server lists the pano.
			ContentValues values = new ContentValues();
			values.put("ThumbnailUrl", url);
			values.put("Uploaded", 2);
			helper.update(values, "Thumbnail=?", new String[] { url });
		}

		private void changeType(String url) {
			// Marks the row keyed by this thumbnail as deleted (-1), which puts it in DeletedArr
			// on the next load.
			ContentValues values = new ContentValues();
			values.put("Uploaded", "-1");
			helper.update(values, "Thumbnail=?", new String[] { url });
		}

		private void update(String url, String result) {
			// Stores the panoid from the send result as the row's LocalPanoID. A null result
			// writes nothing; getJSONObject throws JSONException when o or panoid is missing, and
			// the catch then skips the write.
			String panoid = null;
			if (result != null) {
				try {
					JSONObject jt = new JSONObject(result).getJSONObject("o");
					if (jt != null) {
						panoid = jt.getString("panoid");
					}
					ContentValues values = new ContentValues();
					values.put("LocalPanoID", panoid);
					helper.update(values, "Thumbnail=?", new String[] { url });

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		private void update(PanoNet pp,String result) {
				// Applies a successful UploadPanoTask result: the row, found by its local
				// thumbnail path, gets the server ids, links and image URLs, Uploaded 3, and a
				// Thumbnail switched to the server URL, so later lookups by thumbnail use that
				// URL.
				try {
					JSONObject jt = new JSONObject(result).getJSONObject("o");
					if (jt != null) {
						String thumbnailUrl = jt.getString("thumbnailUrl");
						String id = jt.getString("ID");
						String sn = jt.getString("PanoSN");
						String panoid = jt.getString("panoid");
						String html5Link = jt.getString("Html5Link");
						// FlashLink is read but not stored; a missing key still throws and skips
						// the whole update.
						jt.getString("FlashLink");
						String sharePwd = jt.getString("SharePwd");
						String k21 = jt.getString("pano2kT1kUrl");
						ContentValues values = new ContentValues();
						values.put("LocalPanoID", panoid);
						values.put("PanoID", id);
						values.put("PanoSN", sn);
						values.put("ThumbnailUrl", thumbnailUrl);
						values.put("PanoPath", jt.getString("pano4kT2kUrl"));
						values.put("PanoPathSmall", k21);
						values.put("Infourl", jt.getString("infoUrl"));
						values.put("Html5Link", html5Link);
						values.put("SharePwd", sharePwd);
						values.put("Thumbnail", thumbnailUrl);
						values.put("IsPublic", statepublic);
						values.put("Uploaded", "3");
						helper.update(values, "Thumbnail=?", new String[] { pp.getThumbnail() });
						// The small pano image is downloaded and saved under the server thumbnail
						// URL, the thumbnail is preloaded, and message 0 reloads the list.
						InputStream is = PanoUtils.getImageStream(k21);
						SDCardUtil.panoToSdcard(is, thumbnailUrl);
						asyncImageLoader.loadDrawableNet2(thumbnailUrl, null);
						update.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}

		public void getFileDirfordb(boolean notifyAdapter) {
			// Rebuilds the pano lists from the account's rows and refreshes the header panel.
			// Uploaded values: 0 fish-eye shot waiting to be sent, 1 imported and waiting to
			// upload, 2 all bytes sent, 3 on the server, 4 edits to send, negative deleted
			// locally.
			DeletedArr.clear();
			ModifiedArr.clear();
			dataArray.clear();
			fishcount = 0;
			int isPublic;
			int visitCount;
			Cursor c = helper.query(app.getAccountID());
			while (c.moveToNext()) {
				PanoNet pa = new PanoNet();
				pa.setAuthorName(app.getNickName());
				String panoSN = c.getString(c.getColumnIndex("PanoSN"));
				pa.setPanoSN(panoSN);
				String panoName = c.getString(c.getColumnIndex("PanoName"));
				pa.setPanoName(panoName);
				String thumbnail = c.getString(c.getColumnIndex("Thumbnail"));
				pa.setThumbnail(thumbnail);
				String panoPath = c.getString(c.getColumnIndex("PanoPath"));
				pa.setPanoPath(panoPath);
				String panoPathSmall = c.getString(c.getColumnIndex("PanoPathSmall"));
				pa.setPanoPathSmall(panoPathSmall);
				String panoDetail = c.getString(c.getColumnIndex("PanoDetail"));
				pa.setPanoDetail(panoDetail);
				String shootTime = c.getString(c.getColumnIndex("ShootTime"));
				pa.setShootTime(shootTime);
				String guid = c.getString(c.getColumnIndex("Guid"));
				pa.setGuid(guid);
				isPublic = c.getInt(c.getColumnIndex("IsPublic"));
				pa.setIsPublic(isPublic);
				int likeCount = c.getInt(c.getColumnIndex("RecommendCount"));
				pa.setLikeCount(likeCount);
				int isCurrentUserLiked = c.getInt(c.getColumnIndex("IsRecommend"));
				pa.setIsCurrentUserLiked(isCurrentUserLiked);
				visitCount = c.getInt(c.getColumnIndex("ViewCount"));
				pa.setVisitCount(visitCount);
				String panoID = c.getString(c.getColumnIndex("PanoID"));
				pa.setPanoID(panoID);
				String videoType = c.getString(c.getColumnIndex("VideoType"));
				pa.setVideoType(videoType);
				String localPanoID = c.getString(c.getColumnIndex("LocalPanoID"));
				pa.setLocalPanoID(localPanoID);
				String html5Link = c.getString(c.getColumnIndex("Html5Link"));
				pa.setHtml5Link(html5Link);
				String flashLink = c.getString(c.getColumnIndex("FlashLink"));
				pa.setFlashLink(flashLink);
				String sharePwd = c.getString(c.getColumnIndex("SharePwd"));
				pa.setSharePwd(sharePwd);
				String gisX = c.getString(c.getColumnIndex("GisX"));
				pa.setGisX(gisX);
				String gisY = c.getString(c.getColumnIndex("GisY"));
				pa.setGisY(gisY);
				// Progress starts at 100 for every loaded row; message 12 lowers it in memory as
				// bytes go out, so a reload resets it.
				pa.setProgress(100);
				int single = c.getInt(c.getColumnIndex("Single"));
				pa.setSingle(single);
				// Uploaded is read as text and parsed; a null or non-numeric value throws and ends
				// the load, which callers catch.
				int uploaded = Integer.parseInt(c.getString(c.getColumnIndex("Uploaded")));
				pa.setUploaded(uploaded);
				 if (uploaded == 0) {
					   fishcount++;
				 }
				// Edited rows are both shown and queued in ModifiedArr for BatchEditPanoTask.
				if (uploaded == 4) {
					ModifiedArr.add(pa);
				}
				if (uploaded >= 0) {
					dataArray.add(pa);
				} else {
					DeletedArr.add(pa);
				}
			}
			c.close();
			// With nothing pending both the upload button and the progress panel hide; while an
			// upload runs, isonline keeps the labels written by the upload messages.
			if (fishcount == 0) {
				cusButton.setVisibility(View.GONE);
				pingnow.setVisibility(View.GONE);
			} else {
				if (!isonline) {
					cusButton.setVisibility(View.VISIBLE);
					SpannableString msp = new SpannableString(getString(R.string.my_haswaitingforprocessing, fishcount));
					// The first four characters of the label are drawn at 16 dp and the rest at 12
					// dp.
					msp.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new AbsoluteSizeSpan(12, true), 4, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					picount.setText(msp);
				}
			}
			if(!isonline){
				SpannableString msp = new SpannableString(getString(R.string.my_upload)+" (0kb/s)");
				msp.setSpan(new AbsoluteSizeSpan(16, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new AbsoluteSizeSpan(12, true), 4, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				pingcount.setText(msp);
			}
			// The window keeps its size here; only the last-item listener grows it.
			paging(notifyAdapter, false);
		}
		
		public void getToursfordb() {
			// Rebuilds the tour lists from the database with the same Uploaded rules as the panos:
			// 4 queues an edit, negative values queue a delete and are hidden, all others are
			// shown.
			DeletedTours.clear();
			ModifieTours.clear();
			offTours.clear();
			Tours.clear();
			Cursor c = helper.queryTours(app.getAccountID());
			while (c.moveToNext()) {
				TourView tt = new TourView();
				int tourID = c.getInt(c.getColumnIndex("tourID"));
				tt.setTourID(tourID);
				String tourSN = c.getString(c.getColumnIndex("tourSN"));
				tt.setTourSN(tourSN);
				String tourName=c.getString(c.getColumnIndex("tourName"));
				tt.setTourName(tourName);
				String uuid = c.getString(c.getColumnIndex("uuid"));
				// The uuid column serves as both the local tour id and the uuid; deletes and
				// updates key on it.
				tt.setLocalTourID(uuid);
				tt.setUuid(uuid);
				int  tourType= c.getInt(c.getColumnIndex("tourType"));
				tt.setTourType(tourType);
				String  tourDetail = c.getString(c.getColumnIndex("tourDetail"));
				tt.setTourDetail(tourDetail);
				String  houseName = c.getString(c.getColumnIndex("houseName"));
				tt.setHouseName(houseName);
				String houseArea = c.getString(c.getColumnIndex("houseArea"));
				tt.setHouseArea(houseArea);
				String houseType = c.getString(c.getColumnIndex("houseType"));
				tt.setHouseType(houseType);
				int accountID = c.getInt(c.getColumnIndex("AccountID"));
				tt.setAccountID(accountID);
				String  flashLink = c.getString(c.getColumnIndex("FlashLink"));
				tt.setFlashLink(flashLink);
				String html5Link = c.getString(c.getColumnIndex("Html5Link"));
				tt.setHtml5Link(html5Link);
		    	String sharePwd = c.getString(c.getColumnIndex("SharePwd"));
		    	tt.setSharePwd(sharePwd);
		    	String tourFacePano = c.getString(c.getColumnIndex("tourFacePano"));
		    	tt.setTourFacePano(tourFacePano);
		    	int panoCount = c.getInt(c.getColumnIndex("PanoCount"));
		    	tt.setPanoCount(panoCount);	
		    	int uploaded = c.getInt(c.getColumnIndex("Uploaded"));
		    	tt.setUploaded(uploaded);
		    	int  isPublic= c.getInt(c.getColumnIndex("IsPublic"));
		    	tt.setIsPublic(isPublic);
		    	String panoList=c.getString(c.getColumnIndex("panoList"));
		    	tt.setPanoList(panoList);
		    	// Tours with Uploaded 0 and a pano list are collected for SyncTask; offTours is
		    	// refilled on each load like the other lists.
		    	if (uploaded == 0&&panoList!=null) {
		    		offTours.add(tt);
				}
			    if (uploaded == 4) {
			    	ModifieTours.add(tt);
				}
			    if (uploaded >= 0) {
				    Tours.add(tt);
				} else {
					DeletedTours.add(tt);
				}	
		    }
			 c.close();
		}
		
		/**
		 * Returns the newest activity from onCreate, or null before the first one.
		 */
		public static MyActivity getinstance() {
			return instance;
		}

		public void creteDialog() {
			// Mobile-data warning: the positive button carries the cancel label and only closes;
			// the negative one carries the confirm label and starts the upload with totalcount set
			// as in the button handler.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.upload_net)).setCancelable(false).setPositiveButton(getString(R.string.btn_cancle), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).setNegativeButton(getString(R.string.btn_true), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					totalcount = fishcount;
					onlinePh();
				}
			});
			builder.show();
		}

		public int dip2px(float dpValue) {
			// Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 plus 0.5, cut to 23.
			float scale = getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
		
		@Override
		protected void onStart() {
			super.onStart();
		}

		@Override
		public void onResume() {
			// A closed helper is replaced before any query below.
			if (helper.isClose()) {
				helper = new DatabaseHelper(getApplicationContext());
			}
			// Back from the camera while online, the local tab is selected again, with the pano
			// list shown and the tour list hidden.
			if (app.isOnline() && app.isCamera()) {
				app.setCamera(false);
				btnPic.setBackgroundResource(R.drawable.nav_btn_2x);
				btnRoma.setBackgroundDrawable(null);
				btnPic.setPadding(dip2px(15), dip2px(5), dip2px(15), dip2px(5));
				btnRoma.setPadding(dip2px(15), dip2px(5), dip2px(15), dip2px(5));
				list.setVisibility(View.VISIBLE);
				tourlist.setVisibility(View.GONE);
			}
			// Only the visible list is reloaded; the other keeps its last load.
			if (list.getVisibility() == View.VISIBLE) {
				try {
					getFileDirfordb(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (tourlist.getVisibility() == View.VISIBLE) {
				try {
					getToursfordb();
					tourAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// After a refresh request both lists are fetched from the server and message 7 starts
			// a Wi-Fi upload of imported rows.
			if (app.isOnline() && app.isReflash()) {
				app.setReflash(false);
				new GetPanoTask(this).execute(true);
				new GetTourTask(this).execute(true);
				update.sendEmptyMessage(7);
			}
			// The pending lists come from the loads above or from an earlier load, so deletes and
			// edits recorded offline are retried on each resume until the server accepts them.
			if (DeletedArr.size() > 0) {
				new BatchDeletePanoTask(this).execute();
			}

			if (ModifiedArr.size() > 0) {
				new BatchEditPanoTask(this).execute();
			}
			if (DeletedTours.size() > 0) {
				new BatchDeleteTourTask(this).execute();
			}

			if (ModifieTours.size() > 0) {
				new BatchEditTourTask(this).execute();
			}

			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		/**
		 * Holds a row's child views in the row's tag so getView finds them without findViewById on
		 * reuse.
		 */
		static class ViewHolder {
			private TextView panoname, panoup,panotime;
			private ImageView panoimage, panostate;
			private ProgressBar progress;
			private TextView stitch,upload;
			private ImageButton delete, info;
		}

		/**
		 * Draws nowArray into the pano swipe list, one pano_items row per entry.
		 */
		class PanoViewAdapter extends BaseAdapter {
			ViewHolder viewCache;
			private Context mContext;
			private List<PanoNet> PanoViews;
		    private PullToRefreshSwipeListView listview;
			private PanoNet panoview;

			public PanoViewAdapter(Context context, List<PanoNet> PanoViews, PullToRefreshSwipeListView list) {
				mContext = context;
				this.PanoViews = PanoViews;
				listview = list;
				layoutInflater = LayoutInflater.from(context);
				// The activity's image loader is created here, so the upload runnables and
				// update(PanoNet, String) need the adapter built first.
				asyncImageLoader = new AsyncImageLoader(context);
			}

			@Override
			public int getCount() {
				return PanoViews.size();
			}

			@Override
			public Object getItem(int arg0) {
				return 0;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			
			LayoutInflater layoutInflater;
			float x=0,y,ux,uy;
			@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// New rows inflate pano_items and keep their holder in the tag; reused rows get
				// their holder back and resetViewHolder hides the optional views, since the code
				// below only turns them on.
				if (convertView == null) {

					convertView = layoutInflater.inflate(R.layout.pano_items, null);
					viewCache = new ViewHolder();
					viewCache.panoname = (TextView) convertView.findViewById(R.id.panoname);
					viewCache.panoimage = (ImageView) convertView.findViewById(R.id.panoimage);
					viewCache.panotime = (TextView) convertView.findViewById(R.id.panotime);
					viewCache.panoup = (TextView) convertView.findViewById(R.id.panoupload);
					viewCache.panostate = (ImageView) convertView.findViewById(R.id.local);
					viewCache.stitch = (TextView) convertView.findViewById(R.id.item_stitch);
					viewCache.upload = (TextView) convertView.findViewById(R.id.item_upload);
					viewCache.delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
					viewCache.info = (ImageButton) convertView.findViewById(R.id.btn_info);
					viewCache.progress = (ProgressBar) convertView.findViewById(R.id.progressbar);
					convertView.setTag(viewCache);
				} else {
					viewCache = (ViewHolder) convertView.getTag();
					resetViewHolder(viewCache);
				}

				panoview = PanoViews.get(position);

               
				((SwipeListView) parent).recycle(convertView, position);
				viewCache.panoname.setText(panoview.getPanoName());
				// panotime shows the visit count and panoup the like count.
				viewCache.panotime.setText(panoview.getVisitCount() + "");
				viewCache.panoup.setText(panoview.getLikeCount() + "");
				// The thumbnail path is the image view's tag; AsyncImageCallback finds the view by
				// this tag, so an image that arrives after the view was reused for another row is
				// not drawn into it.
				viewCache.panoimage.setTag(panoview.getThumbnail());
				viewCache.progress.setProgress(panoview.getProgress());
				
				// The status icon marks rows imported but not yet uploaded.
				if (panoview.getUploaded() == 1) {
					viewCache.panostate.setVisibility(View.VISIBLE);
				}
				
				if(isonline){
		              // During an upload, pending rows show the sent and total counts and the
		              // speed set by message 12.
		              if(panoview.getUploaded() == 0){
		            	viewCache.upload.setVisibility(View.VISIBLE);
		   				viewCache.upload.setText(" "+panoview.getUploadedData() + "/" + panoview.getTotalData()+"MB"+" | ("+panoview.getSpeed()+"KB/s)");
		   				Drawable img_off =getResources().getDrawable(R.drawable.upload);
		   				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
		   				viewCache.upload.setCompoundDrawables(img_off, null, null, null);
		   			}
				}
				
				if (panoview.getUploaded() == 0) {
					viewCache.progress.setVisibility(View.VISIBLE);
				}
				if (isonline&&panoview.getUploaded() == 0) {
					viewCache.stitch.setText(R.string.my_uploadstate);
					viewCache.stitch.setVisibility(View.VISIBLE);
				}
				// Progress 0 means message 12 counted every byte sent, so the row shows the stitch
				// state; rows already on the server (3) are left alone.
				if (panoview.getProgress() == 0) {
					if (panoview.getUploaded() != 3) {
						viewCache.stitch.setText(R.string.my_pinghestate);
						viewCache.stitch.setVisibility(View.VISIBLE);
						viewCache.upload.setText(panoview.getTotalData()+"MB"+" | ("+getString(R.string.my_pingheok)+")");
						viewCache.upload.setCompoundDrawables(null, null, null, null);
					}
				}
				// loadDrawableNet returns a cached drawable or null; on null a placeholder is
				// shown and AsyncImageCallback fills the view later.
				Drawable cachedImage = asyncImageLoader.loadDrawableNet(panoview.getThumbnail(), new AsyncImageCallback());
				if (cachedImage == null) {
					viewCache.panoimage.setImageResource(R.drawable.pano_thumbnail);
				} else {
					viewCache.panoimage.setImageDrawable(cachedImage);
				}
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap anywhere on the row closes any swiped-open row.
						listview.closeOpenedItems();
					}
				});
			
				viewCache.delete.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// position indexes dataArray, which matches nowArray for shown rows. Rows
						// on the server go through DeletePanoTask; others lose their bind rows and
						// local files and the list reloads.
						if (dataArray.get(position).getUploaded() == 3) {
							new DeletePanoTask(MyActivity.this).execute(dataArray.get(position).getPanoID(), dataArray.get(position).getThumbnail());
						} else {
							helper.deleteBindForPanoid( dataArray.get(position).getLocalPanoID());
							PanoUtils.deleteItem(dataArray.get(position).getThumbnail(), MyActivity.this);
							update.sendEmptyMessage(0);
						}
					}
				});

				viewCache.info.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(MyActivity.this, EditNameActivity.class);
						i.putExtra("pano", dataArray.get(position));
						startActivity(i);
					}
				});

				// getLeft is 0 until the row is laid out; once known, the list uses it as its left
				// offset for swiping open.
				if (viewCache.info.getLeft() != 0) {
					listview.setLeftOffset(viewCache.info.getLeft());
				}

				return convertView;
			}

			protected void resetViewHolder(ViewHolder viewHolder) {
				// Hides the four views getView only ever turns on; it works on viewCache, which
				// getView has just set to this holder.
				viewCache.stitch.setVisibility(View.GONE);
				viewCache.progress.setVisibility(View.GONE);
				viewCache.upload.setVisibility(View.GONE);
				viewCache.panostate.setVisibility(View.GONE);
		     }

			@Override
					public void notifyDataSetChanged() {
						// Every redraw also closes swiped-open rows; a failure there is ignored.
						super.notifyDataSetChanged();
						try {
							listview.closeOpenedItems();
						} catch (Exception e) {
						}
					}

			class AsyncImageCallback implements AsyncImageLoader.ImageCallback {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Looks the view up by its thumbnail tag; if the row has scrolled away or been
					// reused, no view has the tag and the image is dropped.
					ImageView imageViewByTag = (ImageView) listview.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
					System.gc();
				}
			}
		}

		class DeletePanoTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public DeletePanoTask(MyActivity target) {
				super(target);
			}

			@Override
			protected Void doTask(MyActivity target, Object... params) {
				// Params are the server PanoID and the local thumbnail path that keys the row.
				String id = (String) params[0];
				String url = (String) params[1];
				try {
					IResult result = accountService.DeletePano(app.getAccountID(), app.getUserKey(), id);
					// On success the local row goes; on a refusal or an exception the row is
					// marked -1, so later loads put it in DeletedArr and onResume retries through
					// BatchDeletePanoTask. Message 0 reloads either way.
					if (result.getRetState() == 1) {
						helper.deleteForUrl(url);
					} else {
						updatePano(url, -1);
					}
				} catch (Exception e) {
					updatePano(url, -1);
				}
				update.sendEmptyMessage(0);
				return null;
			}
		}

		class DeleteTourTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public DeleteTourTask(MyActivity target) {
				super(target);
			}

			@Override
			protected Void doTask(MyActivity target, Object... params) {
				// Params are the server tour id and the uuid keying the local rows.
				String id = (String) params[0];
				String uuid=(String) params[1];
				try {
					IResult result = accountService.DeleteTour(app.getAccountID(), app.getUserKey(), id);
					// Same outcome rules as DeletePanoTask; failures mark the tour -1 for
					// BatchDeleteTourTask. No message is sent, since deleteTours has already
					// removed it from the list.
					if (result.getRetState() == 1) {
						deleteTour(uuid);
					} else {
						updateTour(uuid, -1);
					}
				} catch (Exception e) {
					updateTour(uuid, -1);
				}
				return null;
			}
		}
		
		class BatchEditPanoTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public BatchEditPanoTask(MyActivity target) {
				super(target);
			}

			@Override
			protected Void doTask(MyActivity target, Object... params) {
				// Sends each queued edit with name, detail and public flag; accepted rows become
				// 3, others stay 4 and are sent again on the next resume.
				for (int i = 0; i < ModifiedArr.size(); i++) {
					IResult result = accountService.updatePanoif(app.getAccountID(), app.getUserKey(), ModifiedArr.get(i).getPanoID() , ModifiedArr.get(i).getPanoName(),ModifiedArr.get(i).getPanoDetail(),ModifiedArr.get(i).getIsPublic()+"");
					if (result.getRetState() == 1) {
						updatePano(ModifiedArr.get(i).getThumbnail(), 3);
					}
				}
				return null;
			}
		}

		class BatchDeletePanoTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public BatchDeletePanoTask(MyActivity target) {
				super(target);
			}

			@Override
			protected Void doTask(MyActivity target, Object... params) {
				// Deletes each -1 row on the server by PanoID and drops the local row after
				// success; refused rows keep -1 for the next resume.
				for (int i = 0; i < DeletedArr.size(); i++) {
					IResult result = accountService.DeletePano(app.getAccountID(), app.getUserKey(), DeletedArr.get(i).getPanoID());
					if (result.getRetState() == 1) {
						helper.deleteForUrl(DeletedArr.get(i).getThumbnail());
					}
				}
				return null;
			}
		}
		
		class BatchEditTourTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public BatchEditTourTask(MyActivity target) {
				super(target);
			}

			@Override
			protected Void doTask(MyActivity target, Object... params) {
				
				// Sends each queued tour edit with name, detail and pano list; accepted tours
				// become 3, others stay 4.
				for (int i = 0; i < ModifieTours.size(); i++) {
					IResult result = accountService.EditTour3(app.getAccountID(), app.getUserKey(),ModifieTours.get(i).getTourID()+"",ModifieTours.get(i).getTourName(),ModifieTours.get(i).getTourDetail(),ModifieTours.get(i).getPanoList());
					if (result.getRetState() == 1) {
						updateTour(ModifieTours.get(i).getUuid(), 3);
					}
				}
				return null;
			}
		}

		class BatchDeleteTourTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public BatchDeleteTourTask(MyActivity target) {
				super(target);
			}

			@Override
			protected Void doTask(MyActivity target, Object... params) {
				// Deletes each -1 tour on the server and removes its local and bind rows after
				// success.
				for (int i = 0; i < DeletedTours.size(); i++) {
					IResult result = accountService.DeleteTour(app.getAccountID(), app.getUserKey(),DeletedTours.get(i).getTourID()+"");
					if (result.getRetState() == 1) {
						deleteTour(DeletedTours.get(i).getUuid());
					}
				}
				return null;
			}
		}
		
		class GetPanoTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public GetPanoTask(MyActivity target) {
				super(target);
			}
			@Override
			protected Void doTask(MyActivity target, Object... params) {
				try {
					// Fetches the account's panos and merges them into the database through
					// saveDataPano; a refusal is shown as a toast. Message 5 follows in every case
					// so the pull-to-refresh spinner stops.
					IResult result = accountService.getMyPanolist(app.getAccountID(), app.getUserKey());
					if (result.getRetState() == 1) {
						Log.i("gwq", result.getJsonArray());
						saveDataPano(result.getJsonArray());
					} else {
						target.toast(result.getMessage());
					}
				} catch (Exception e) {
					Log.i("mwh", "mwh "+e.toString());
				}
				update.sendEmptyMessage(5);
				return null;
			}
		}
		
		/**
		 * Local tours with Uploaded 0 and a pano list, refilled by getToursfordb and sent by
		 * SyncTask.
		 */
		public List<TourView> offTours=new ArrayList<TourView>();
		class SyncTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public SyncTask(MyActivity target) {
				super(target);
			}
			@Override
			protected Void doTask(MyActivity target, Object... params) {
				try {
					Gson gson = new Gson();
					// offTours is sent as Gson JSON; the reply goes to syacSave, which gives each
					// tour its server ids. Message 4 reloads tours after either outcome.
					String data= gson.toJson(offTours);
					IResult result = accountService.SyncData(app.getAccountID(), app.getUserKey(), data);
					if (result.getRetState() == 1) {
						syacSave(result.getJsonArray());
					} else {
						target.toast(result.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				update.sendEmptyMessage(4);
				return null;
			}
		}
		  
		class GetTourTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public GetTourTask(MyActivity target) {
				super(target);
			}
			@Override
			protected Void doTask(MyActivity target, Object... params) {
				try {
					// Fetches tours into the database through saveDataTour; message 4 reloads and
					// completes the refresh in every case.
					IResult result = accountService.getMyTourlist(app.getAccountID(), app.getUserKey());
					if (result.getRetState() == 1) {
						saveDataTour(result.getJsonArray());
					} else {
						target.toast(result.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				update.sendEmptyMessage(4);
				return null;
			}
		}

		class UploadPanoTask extends NetworkWeakAsyncTask<Object, Void, Void, MyActivity> {
			public UploadPanoTask(MyActivity target) {
				super(target);
			}

			@Override
			protected Void doTask(MyActivity target, Object... params) {
				PanoNet p = (PanoNet) params[0];
				// Uploads one imported pano file from PanoPath with the fields from getPanoinfo; a
				// result state of 1 hands the JSON to update(PanoNet, String), other results leave
				// the row at 1 for a later batch.
				Map map = getPanoinfo(p);
				try {
					String result = accountService.uploadPano(map, app.getAccountID(), p.getPanoPath());
					if (PanoUtils.getProFromJson(result).equals("1")) {
						update(p, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}

		class ChangeLikeNumber extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// With a panoid extra, the matching row's like count and liked flag change by one
				// in the direction of the type extra, in the database only; the row in dataArray
				// keeps its old count until the next reload. Without one, the list reloads, is
				// fetched from the server and a Wi-Fi upload may start.
				String id = intent.getExtras().getString("panoid");
				boolean b = intent.getExtras().getBoolean("type");
				if (id != null) {
					for (int i = 0; i < dataArray.size(); i++) {
						if (id.equals(dataArray.get(i).getPanoID())) {
							if (b) {
								ContentValues values = new ContentValues();
								values.put("RecommendCount", dataArray.get(i).getLikeCount() + 1);
								values.put("IsRecommend", 1);
								helper.update(values, "Thumbnail=?", new String[] { dataArray.get(i).getThumbnail() });
							} else {
								ContentValues values = new ContentValues();
								values.put("RecommendCount", dataArray.get(i).getLikeCount() - 1);
								values.put("IsRecommend", 0);
								helper.update(values, "Thumbnail=?", new String[] { dataArray.get(i).getThumbnail() });
							}
							break;
						}
					}
				} else {
					update.sendEmptyMessage(0);
					getFileDirfordb(true);
					new GetPanoTask(MyActivity.this).execute(true);
					update.sendEmptyMessage(7);
				}
			}
		}

		@Override
		protected void onDestroy() {
			// The upload looper stops after its current work; the lists are cleared and adapter
			// and list set to null, which is why several handler cases check for null.
			unregisterReceiver(changeLikeNumber);
			if (myhandler != null) {
				myhandler.getLooper().quit();
			}
			dataArray.clear();
			adapter.PanoViews.clear();
			adapter = null;
			list = null;
			System.gc();
			super.onDestroy();
		}

		class updateview extends Handler {
			/**
			 * Message codes: 0 reload panos, 1 redraw and fetch from the server, 2 progress label,
			 * 3 hide panel, 4 reload tours, 5 reload and finish refresh, 6 reload and redraw, 7
			 * Wi-Fi upload batch, 8 redraw tours, 9 and 10 icon state, 12 send progress. Other
			 * codes change nothing here.
			 */
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						getFileDirfordb(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					new GetPanoTask(MyActivity.this).execute(true);
					break;
				case 2:
					// arg1 is the 1-based row being polled, shown against totalcount, for example
					// 2/5.
					SpannableString msp = new SpannableString(getString(R.string.my_nowprocess, msg.arg1 + "/"+ totalcount));
					msp.setSpan(new AbsoluteSizeSpan(16, true), 0, 4,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new AbsoluteSizeSpan(12, true), 4, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					pingcount.setText(msp);
					break;
				case 3:
					pingnow.setVisibility(View.GONE);
					break;
				case 4:
					try {
						getToursfordb();
					} catch (Exception e) {
					}

					 tourAdapter.notifyDataSetChanged();
					 tourlist.onRefreshComplete();
					break;
				case 5:
					try {
						getFileDirfordb(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (list != null) {
						list.onRefreshComplete();
					}
					break;
				case 6:
					try {
						getFileDirfordb(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				case 7:
					// upload_state keeps a second batch from starting while batchSync runs, and a
					// batch only starts on Wi-Fi.
					if (!upload_state && isConnect(MyActivity.this)==1) {
						upload_state = true;
						batchSync();
					}
					break;
				case 8:
					if (tourAdapter != null) {
						tourAdapter.notifyDataSetChanged();
					}
					break;
				case 9:
					rotate.setImageResource(R.drawable.flatten);
					rotate.AutoRotation(true);
					break;
				case 10:
				    rotate.setImageResource(R.drawable.upload_gif);
					rotate.AutoRotation(false);
					break;
				case 12:
					// arg1 is bytes sent and arg2 the total; arg2 must be non-zero, and arg1 times
					// 100 fits an int only below about 21 million. Example: 3 MB of 12 MB gives
					// 25, and the bar shows 75.
					int pro = msg.arg1 * 100 / msg.arg2;
					// obj is the row the up runnable was sending, so a message that arrives after
					// the runnable ended or after a reload still names that row (its thumbnail keys
					// the stored state), not whatever now sits at some index.
					PanoNet row = (PanoNet) msg.obj;
					row.setProgress(100 - pro);
					row.setUploadedData(msg.arg1);
					row.setTotalData(msg.arg2);
					row.setSpeed(getUploadSpeed(msg.arg1, msg.arg2,System.currentTimeMillis()));
					adapter.notifyDataSetChanged();
					// When all bytes are counted the stored row becomes Uploaded 2.
					if(msg.arg1==msg.arg2){
					  updateState(row.getThumbnail());
					}
					break;
				}
				super.handleMessage(msg);
			}
		}

		public void copyFile(String oldPath, String newPath) {
		// Copies the file in 1444-byte chunks; a missing source copies nothing and errors are
		// dropped without a result.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				try {
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						fs.write(buffer, 0, byteread);
					}
				} finally {
					// Both streams are closed in finally, even when a read or write fails.
					inStream.close();
					fs.close();
				}
			}
		} catch (Exception e) {

		}

	}

	
	  /**
	   * Time and byte count of the last speed sample; onlinePh resets time to 0.
	   */
	  long time = 0;
	  long lastDone = 0;
	  long lineStartTime, lastMarkTime;
	  int speed;
	  private boolean upload_state;
	  /**
	   * Returns bytes per millisecond since the last sample, shown as KB/s. The first sample or a
	   * smaller byte count, as when the next file starts, only sets the baseline; 1 or 2 ms gaps
	   * move it without a new value. Example: 50000 more bytes after 40 ms gives 1250. A zero gap
	   * divides by zero; the catch keeps the old speed and baseline.
	   */
	  private int getUploadSpeed(int done, int total, long now) {
		  if (lastDone == 0) {// 开始
				time = now;
				lastDone=done;
			} else {
				if (done < lastDone) {
					lastDone = 0;
					time = now;
					lastDone=done;
				} else if (now- time ==1||now- time ==2) {
					time = now;
					lastDone=done;
				} else {
					try {
						speed = (int) ((done - lastDone) / (now- time));
						time = now;
						lastDone=done;
					} catch (Exception e) {

					}

				}

			}
			return speed;
		}

	private void updatePano(String url, int up) {
		// Sets Uploaded on the pano row that the helper selects by url.
		ContentValues values = new ContentValues();
		values.put("Uploaded", up);
		helper.update(values, url);
	}

	/**
	 * True while an upload run may continue; onlinePh sets it, canclePh clears it, and both the
	 * main thread and the upload thread read it.
	 */
	private boolean threadStop;
	private void updateTour(String uuid, int up) {
		// Sets Uploaded on the tour row selected by uuid.
		ContentValues values = new ContentValues();
		values.put("Uploaded", up);
		helper.updateFacePanoid(values, uuid);
	}

	/**
	 * Every row of the account with Uploaded 0 or more, in database order; nowArray is its shown
	 * prefix and pieceArr the rows the down runnable polls.
	 */
	public List<PanoNet> dataArray = new ArrayList<PanoNet>();
	public List<PanoNet> nowArray = new ArrayList<PanoNet>();
	public List<PanoNet> pieceArr = new ArrayList<PanoNet>();
	/**
	 * Rows and tours queued for the batch tasks that onResume starts.
	 */
	public List<PanoNet> DeletedArr = new ArrayList<PanoNet>();
	public List<PanoNet> ModifiedArr = new ArrayList<PanoNet>();
	public List<TourView> Tours= new ArrayList<TourView>();
	public List<TourView> DeletedTours= new ArrayList<TourView>();
	public List<TourView> ModifieTours= new ArrayList<TourView>();
    private String DevID;
	/**
	 * True during an upload run; the adapter and getFileDirfordb read it to show or keep upload
	 * labels.
	 */
	private boolean isonline = false;
   
	 private CallBackProess proess =new  CallBackProess(){
			@Override
			public void execute(long arg0, long arg1) {
				Message msg = new Message();
				msg.what = 11;
				msg.arg1 = (int) (arg0 / 1024);
				msg.arg2 = (int) (arg1 / 1024);
				update.sendMessage(msg);
			}
	 };
	 
	 public void saveDataPano(String jsonData) throws JSONException {
			// Parses the server list with Gson and merges it: a row with the same LocalPanoID and
			// Uploaded 2 is updated and becomes 3, a row in another state is left as it is, and a
			// pano with no local row is inserted as 3.
			Gson gson = new Gson();
			List<PanoNet> son = gson.fromJson(jsonData, new TypeToken<List<PanoNet>>() {}.getType());              
			// 先清空本地数据
			helper.deletePano(app.getAccountID());
			if (son != null && son.size() > 0) {
				for (int i = 0; i < son.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("PanoName", son.get(i).getPanoName());
					values.put("FlashLink", son.get(i).getFlashLink());
					values.put("IsVideo", son.get(i).getIsVideo());
					values.put("VideoType", son.get(i).getVideoType());
					values.put("PanoPathSmall", son.get(i).getPanoPathSmall());
					values.put("PanoDetail", son.get(i).getPanoDetail());
					values.put("ThumbnailUrl", son.get(i).getThumbnail());
					values.put("Thumbnail", son.get(i).getThumbnail());
					values.put("PanoType", son.get(i).getPanoType());
					values.put("CollectCount", son.get(i).getCollectCount());
					values.put("ShootTime", son.get(i).getShootTime());
					values.put("IsDisplayLocation", son.get(i).getIsDisplayLocation());
					values.put("IsPublic", son.get(i).getIsPublic());
					values.put("FromWhere", son.get(i).getFromWhere());
					values.put("PhotoUrl", son.get(i).getPanoUrl());
					values.put("IsCollected", son.get(i).getIsCollected());
					values.put("CommentCount", son.get(i).getCommentCount());
					values.put("PanoPath", son.get(i).getPanoPath());
					values.put("ViewCount", son.get(i).getVisitCount());
					values.put("GisX", son.get(i).getGisX());
					values.put("GisY", son.get(i).getGisY());
					values.put("PanoSN", son.get(i).getPanoSN());
					values.put("AccountID", son.get(i).getAccountID());
					values.put("RecommendCount", son.get(i).getLikeCount());
					values.put("IsRecommend", son.get(i).getIsCurrentUserLiked());
					values.put("ModifyTime", son.get(i).getModifyTime());
					values.put("ShareCount", son.get(i).getShareCount());
					values.put("PanoName", son.get(i).getPanoName());
					values.put("Html5Link", son.get(i).getHtml5Link());
					values.put("PanoID", son.get(i).getPanoID());
					values.put("PanoUrl", son.get(i).getPanoUrl());
					values.put("Address", son.get(i).getAddress());
					values.put("CreateTime", son.get(i).getCreateTime());
					values.put("AuthorName", son.get(i).getAuthorName());
					values.put("LocalPanoID", son.get(i).getLocalPanoID());
					values.put("SharePwd", son.get(i).getSharePwd());
					Cursor c = helper.queryLocalPanoID(son.get(i).getLocalPanoID());
					// The cursor is moved to its first row before the Uploaded column is read; the
					// count decides between update and insert.
					c.moveToFirst();
					if (c.getCount() > 0) {
						if (c.getString(c.getColumnIndex("Uploaded")).equals("2")) {
							values.put("Uploaded", "3");
							helper.updateForLocalPanoID(values, son.get(i).getLocalPanoID());
						}
					} else if (c.getCount() == 0) {
						   values.put("Uploaded", "3");
						   helper.insert(values);
					}
					 c.close();
				}
				son.clear();
			}
		}
	 
		public void saveDataTour(String jsonData) throws JSONException {
			// Replaces the account's tours with the server list. For each tour its bind rows are
			// deleted, the tour is inserted as Uploaded 3 unless a row with its LocalTourID still
			// exists, and one bind row is added per comma-separated pano id, so a list a,b,c gives
			// three.
			Gson gson = new Gson();
			List<TourView> son = gson.fromJson(jsonData, new TypeToken<List<TourView>>() {}.getType());              
			// 先清空本地数据
			helper.deleteTour(app.getAccountID());
			if (son != null && son.size() > 0) {
				for (int i = 0; i < son.size(); i++) {
					helper.deleteBindForTour(son.get(i).getLocalTourID());
					ContentValues values = new ContentValues();
					values.put("tourID", son.get(i).getTourID());
					values.put("tourSN", son.get(i).getTourSN());
					values.put("LocalTourID", son.get(i).getLocalTourID());
					values.put("tourName", son.get(i).getTourName());
					values.put("tourType", son.get(i).getTourType());
					values.put("tourDetail", son.get(i).getTourDetail());
					values.put("houseID", son.get(i).getHouseID());
					values.put("houseName", son.get(i).getHouseName());
					values.put("houseArea", son.get(i).getHouseArea());
					values.put("houseType", son.get(i).getHouseType());
					values.put("AccountID",  son.get(i).getAccountID());
					values.put("AgentID",  son.get(i).getAgentID());
					values.put("AgentName",son.get(i).getAgentName());
					values.put("AgentPhone",son.get(i).getAgentPhone());
					values.put("tourFacePano", son.get(i).getTourFacePano());
					values.put("FlashLink", son.get(i).getFlashLink());
					values.put("Html5Link", son.get(i).getHtml5Link());
					values.put("panoCount", son.get(i).getPanoCount());
					values.put("CreateTime", son.get(i).getCreateTime());
					values.put("ModifyTime", son.get(i).getModifyTime());
					values.put("CommentCount", son.get(i).getCommentCount());
					values.put("CollectCount", son.get(i).getCollectCount());
					values.put("ShareCount", son.get(i).getShareCount());
					values.put("ViewCount", son.get(i).getViewCount());
					values.put("RecommendCount", son.get(i).getRecommendCount());
					values.put("IsPublic", son.get(i).getIsPublic());
					values.put("IsCollected", son.get(i).getIsCollected());
					values.put("IsRecommend", son.get(i).getIsRecommend());
					values.put("uuid", son.get(i).getLocalTourID());
					values.put("SharePwd", son.get(i).getSharePwd());
					values.put("FromWhere", son.get(i).getFromWhere());
					values.put("panoList", son.get(i).getPanoList());
					Cursor c = helper.queryTourId(son.get(i).getLocalTourID());
					if (c.getCount() <= 0) {
						 values.put("Uploaded", "3");
						 helper.insertTours(values);
					}
					c.close();
					String lis=son.get(i).getPanoList();
					if(lis!=null){
					   String[] s=lis.split(",");
					   for(int j=0;j<s.length;j++){
						   ContentValues value = new ContentValues();
						   value.put("TourUUID", son.get(i).getLocalTourID()); 
						   value.put("PanoID", s[j]);
						   helper.insertBind(value);
					   }
					}
				}
				son.clear();
			}
		}
	
	
		public void syacSave(String jsonData) {
			// Gives each tour in the reply its server SN, id and links and Uploaded 3, matched by
			// LocalTourID; tours missing from the reply keep Uploaded 0 and go out again with the
			// next SyncTask.
			Gson gson = new Gson();
			List<TourView> son = gson.fromJson(jsonData, new TypeToken<List<TourView>>() {}.getType());
			if (son != null && son.size() > 0) {
				for (int i = 0; i < son.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("tourSN", son.get(i).getTourSN());
					values.put("tourID",son.get(i).getTourID());
					values.put("FlashLink", son.get(i).getFlashLink());
					values.put("Html5Link", son.get(i).getHtml5Link());
					values.put("Uploaded",3);
					helper.updateTour(values, son.get(i).getLocalTourID());
				}
				son.clear();
			}
		}

}
