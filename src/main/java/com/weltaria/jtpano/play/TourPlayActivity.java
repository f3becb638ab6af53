/*
 * Plays a tour of panoramas taken from the TourView passed in the intent, one scene at a time in
 * the RenderView, with a thumbnail gallery for switching scenes. TourInfo asks the server for the
 * tour's scenes, and savePano posts them into Array on playHandler, then queues message 0 so
 * play() shows the first one. Gallery clicks and setCurrentPic move position, build a new
 * SphereBody and load it through a ResourceLoadListener that reports progress. MyRenderer turns
 * rotation-vector sensor events into angles for the view, and the title-bar buttons handle
 * closing, sharing and the gyroscope mode. Background tasks report back through playHandler's
 * message codes, and all of them share the tour, Array and position fields.
 */
package com.weltaria.jtpano.play;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.jtpano.AbstractActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.my.CallBackRender;
import com.weltaria.jtpano.my.EditNameCallBack;
import com.weltaria.jtpano.my.EditPanoActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.AsyncImageLoader;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.weltaria.jtpano.utils.PanoUtils;
import com.scvngr.levelup.views.gallery.AdapterView;
import com.scvngr.levelup.views.gallery.Gallery;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourPlayActivity extends AbstractActivity {
	private ImageButton left, right, gyroscope;
	public RelativeLayout relativeLayout;
	public Gallery gallery;
	private TourView tour;
	/**
	 * Comma-terminated list of LocalPanoID values built by getFileDirfordb and passed to
	 * EditPanoActivity as "panolist"; ids "a" and "b" give "a,b,". It is never reset, so a second
	 * call appends the ids again.
	 */
	private String panoList = "";
	/**
	 * Read from the "local" extra, defaulting to false; its negation is passed as the last
	 * SphereBody argument each time a scene is loaded.
	 */
	private boolean islocal;
	private PopupWindow popupWindow;
	private TextView tourName;
	public TextView loading;
	ProgressBar progress;
	private MyRenderer mRenderer;
	private AccountService accountService = new AccountService();
	private String name, path, url;
	private AsyncImageLoader asyncImageLoader;
	private LinearLayout galine;
	/**
	 * Index into Array of the scene on screen; gallery clicks and setCurrentPic update it, and
	 * ImageAdapter highlights the thumbnail at this index.
	 */
	private int position = 0;
	/**
	 * Shared by the adapter, which wraps this same list object, so entries added here appear in
	 * the gallery after notifyDataSetChanged.
	 */
	private List<PanoNet> Array = new ArrayList<PanoNet>();// 用来存放所有已匹配场景
	private SensorManager mSensorManager;
	private UMSocialService mController;
	private ImageAdapter myAdapter;
	RenderView renderView;
	/**
	 * Set on each onCreate, so getinstance returns the most recently created activity.
	 */
	private static TourPlayActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// cannot move below the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tour_play);
		// The tour extra is dereferenced throughout without null checks, so starting this activity
		// without it fails.
		tour = (TourView) getIntent().getSerializableExtra("tour");
		islocal = getIntent().getBooleanExtra("local", false);
		left = (ImageButton) findViewById(R.id.left);
		right = (ImageButton) findViewById(R.id.right);
		loading = (TextView) findViewById(R.id.playdownload);
		progress = (ProgressBar) findViewById(R.id.loadingImage);
		gyroscope = (ImageButton) findViewById(R.id.gyroscope);
		tourName = (TextView) findViewById(R.id.panoname);
		renderView = (RenderView) findViewById(R.id.renderView);
		relativeLayout = (RelativeLayout) findViewById(R.id.title_bar);
		gallery = (Gallery) findViewById(R.id.gallery);
		galine = (LinearLayout) findViewById(R.id.galine);
		// Hands RenderView the callback whose execute(boolean) shows or hides the title bar,
		// gallery strip and gyroscope button together.
		renderView.setCall(call);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// MyRenderer's constructor reads mSensorManager, so it must be created after the sensor
		// service is fetched on the line above.
		mRenderer = new MyRenderer();
		instance = this;
		gallery.setSpacing(9);
		// initShare reads the tour's HTML5 link, so it must run after the tour extra is read;
		// mController must exist before the share button or onActivityResult uses it.
		initShare();
		renderView.openHandler2();
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tour whose IsPublic is 0 is first sent to the server with "1" as the publish
				// flag, and SyncTourTask flips the local flag on success.
				if (tour.getIsPublic() == 0) {
					new SyncTourTask(TourPlayActivity.this).execute(tour
							.getTourID() + "", tour.getTourName(), "1");
				}
				// Each click re-registers WeChat and WeChat Moments with the tour's own HTML5
				// link, where initShare used a fixed address.
				UMWXHandler wxHandler = mController.getConfig()
						.supportWXPlatform(TourPlayActivity.this,
								"YOUR_WECHAT_APP_ID", tour.getHtml5Link());
				wxHandler.setWXTitle(getString(R.string.play_shareaddtext));
				UMWXHandler wxCircleHandler = mController.getConfig()
						.supportWXCirclePlatform(TourPlayActivity.this,
								"YOUR_WECHAT_APP_ID", tour.getHtml5Link());
				wxCircleHandler.setCircleTitle(tour.getTourName() + "\n"
						+ getString(R.string.play_shareaddtext));
				SmsShareContent sms = new SmsShareContent();
				sms.setShareContent(getString(R.string.play_sharetour) + "\n"
						+ tour.getTourName() + "\n" + tour.getHtml5Link());
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setShareContent(getString(R.string.play_sharetext) + "\n"
						+ tour.getTourName() + "\n" + tour.getHtml5Link());
				qqShareContent.setTitle(getString(R.string.play_shareaddtext));
				qqShareContent.setShareImage(new UMImage(TourPlayActivity.this,
						tour.getTourFacePano()));
				mController.setShareContent(getString(R.string.play_sharetour) + "\n"
						+ tour.getTourName() + "\n" + tour.getHtml5Link());
				// Three media are set in turn: an image decoded from the tour cover's thumbnail
				// path, the QQ content, and the SMS content.
				mController.setShareMedia(new UMImage(TourPlayActivity.this,
						BitmapFactory.decodeFile(PanoUtils.getThumburl(tour
								.getTourFacePano()))));
				mController.setShareMedia(qqShareContent);
				mController.setShareMedia(sms);
				// The popup is built once on the first click and reused for every later one.
				if (popupWindow == null) {
					popupWindow = PanoUtils.makePopupWindow(
							TourPlayActivity.this, mController);
				}
				popupWindow.showAtLocation(TourPlayActivity.this.getWindow()
						.getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			}
		});
		gyroscope.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The auto flag, the handler state and the icon are switched together; the
				// selected icon marks auto as true, with closeHandler called.
				if (renderView.auto) {
					renderView.auto = false;
					renderView.openHandler();
					gyroscope.setImageResource(R.drawable.gyro_nor);
				} else {
					renderView.auto = true;
					renderView.closeHandler();
					gyroscope.setImageResource(R.drawable.gyro_sel);
				}
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parameter shadows the field, so the field is named explicitly; it is set
				// before notifyDataSetChanged so the adapter highlights the new index.
				TourPlayActivity.this.position = position;
				myAdapter.notifyDataSetChanged();
				url = Array.get(TourPlayActivity.this.position).getThumbnail();
				name = Array.get(TourPlayActivity.this.position).getPanoName();
				// The label is the scene name with a one-based counter, so the third of five
				// scenes named "Hall" reads "Hall 3/5".
				tourName.setText(name + " " + (position + 1) + "/"
						+ Array.size());
				// A new SphereBody is built for each selection; the ResourceLoadListener
				// constructor shows the loading text and progress bar before loading starts.
				IBody panoBody = new SphereBody(renderView,
						TourPlayActivity.this, Array.get(
								TourPlayActivity.this.position)
								.getPanoPathSmall(), !islocal);
				renderView.setPanoBody(panoBody);
				renderView.loadResource(new ResourceLoadListener(
						TourPlayActivity.this));
			}
		});
		// This title lasts only until play() replaces it with the first scene's name and counter.
		if (tour.getTourType() == 0) {// 0:全景旅程
			tourName.setText(tour.getTourName());
		} else {// 1:户型导览
			tourName.setText(getTourHName());
		}
		// The adapter holds the same Array instance, so later additions need only
		// notifyDataSetChanged, not a new adapter.
		myAdapter = new ImageAdapter(this, Array);
		gallery.setAdapter(myAdapter);
		// TourInfo fetches the scene list; playback starts from its result, not from this method.
		new TourInfo(this).execute();
		checkTour(tour);
		renderView.openHandler();
	}

	public static TourPlayActivity getinstance() {
		return instance;
	}

	// 初始化分享
	private void initShare() {
		// Registers QQ with the tour link, Sina and Tencent Weibo SSO handlers, which
		// onActivityResult forwards results to, and Facebook, Twitter and WeChat; Renren, Douban,
		// email and Qzone are removed.
		mController = UMServiceFactory.getUMSocialService(
				"com.weltaria.jtpano", RequestType.SOCIAL);
		mController.getConfig().supportQQPlatform(this, tour.getHtml5Link());
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QZONE);
		mController.getConfig().supportAppPlatform(this, SHARE_MEDIA.FACEBOOK,
				"com.weltaria.jtpano", true);
		mController.getConfig().supportAppPlatform(this, SHARE_MEDIA.TWITTER,
				"com.weltaria.jtpano", true);
		mController.getConfig().supportWXPlatform(this, "YOUR_WECHAT_APP_ID",
				"http://www.pano-share.example/");
		mController.getConfig().supportWXCirclePlatform(this,
				"YOUR_WECHAT_APP_ID", "http://www.pano-share.example/");
	}

	// 户型type
	private String getTourHName() {
		// Expects houseType to hold at least three comma-separated parts; fewer throws
		// ArrayIndexOutOfBoundsException. Name "Loft", type "3,2,1" and area 120 give "Loft,3" +
		// shi + "2" + ting + "1" + wei + ",120㎡", using those string resources.
		String na = tour.getTourName() + ",";
		String[] s = tour.getHouseType().split(",");
		na += s[0] + getString(R.string.shi) + s[1]
				+ getString(R.string.ting) + s[2] + getString(R.string.wei)
				+ ",";
		na += tour.getHouseArea() + "㎡";
		return na;
	}

	// 数据库添加信息
	public void getFileDirfordb() {
		// Rebuilds Array from the local database: for each bind row of the tour's uuid it looks up
		// the pano by PanoID and adds it when found. Any exception is swallowed, keeping the
		// entries read so far, and the outer cursor is closed in finally.
		Array.clear();
		Cursor c = helper.queryBindUuid(tour.getUuid());
		Cursor c2 = null;
		try {
			while (c.moveToNext()) {
				String iid = c.getString(c.getColumnIndex("PanoID"));
				c2 = helper.queryforPanoid(iid);
				if (c2.moveToFirst()) {
					String panoName = c2.getString(c2.getColumnIndex("PanoName"));
					String thumbnail = c2.getString(c2.getColumnIndex("Thumbnail"));
					String panoPathSmall = c2.getString(c2.getColumnIndex("PanoPathSmall"));
					String id = c2.getString(c2.getColumnIndex("LocalPanoID"));
					Array.add(new PanoNet(id, thumbnail, panoPathSmall, panoName));
					panoList += id + ",";
				}
				c2.close();
			}
		} catch (Exception e) {
		} finally {
			c.close();
		}
		// With no scenes, the loading views are hidden, the gyroscope disabled, and a centered
		// placeholder is overlaid whose image and text both open EditPanoActivity and close this
		// screen.
		if (Array.size() == 0) {
			loading.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			PanoUtils.setImageButtonEnabled(this, false, gyroscope,
					R.drawable.gyro_nor);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			View view = LayoutInflater.from(this).inflate(R.layout.null_list,
					null);
			ImageView image = (ImageView) view.findViewById(R.id.null_image);
			TextView text = (TextView) view.findViewById(R.id.null_text);
			image.setImageResource(R.drawable.no_date_roam);
			text.setText(getString(R.string.no_pano2));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(TourPlayActivity.this,
							EditPanoActivity.class);
					i.putExtra("uuid", tour.getUuid());
					i.putExtra("tourid", tour.getTourID() + "");
					i.putExtra("panolist", panoList);
					startActivity(i);
					finish();
				}
			});

			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(TourPlayActivity.this,
							EditPanoActivity.class);
					i.putExtra("uuid", tour.getUuid());
					i.putExtra("tourid", tour.getTourID() + "");
					i.putExtra("panolist", panoList);
					startActivity(i);
					finish();
				}
			});
			addContentView(view, lp);
		} else {
			// Playback goes through message 0 so play() runs on playHandler's thread.
			playHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Shows the first scene and its "1/N" label; any exception, such as an empty Array, is
	 * swallowed, so nothing is loaded.
	 */
	private void play() {
		try {
			url = Array.get(0).getThumbnail();
			IBody panoBody = new SphereBody(renderView, this, Array.get(0)
					.getPanoPathSmall(), !islocal);
			renderView.setPanoBody(panoBody);
			renderView.loadResource(new ResourceLoadListener(this));
			tourName.setText(Array.get(0).getPanoName() + " 1/" + Array.size());
			myAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	// 设置当前页面
	private void setCurrentPic(boolean previous) {
		// Moves one step and wraps around: with four scenes, previous from 0 gives 3 and next from
		// 3 gives 0. Array must be non-empty, or the index becomes -1 and get throws.
		if (previous) {
			if (position == 0) {
				position = Array.size() - 1;
			} else {
				position--;
			}
		} else {
			if (position == Array.size() - 1) {
				position = 0;
			} else {
				position++;
			}
		}
		url = Array.get(position).getThumbnail();
		name = Array.get(position).getPanoName();
		tourName.setText(name + " " + (position + 1) + "/" + Array.size());
		IBody panoBody = new SphereBody(renderView, this, Array.get(position)
				.getPanoPathSmall(), !islocal);
		renderView.setPanoBody(panoBody);
		renderView.loadResource(new ResourceLoadListener(this));
		myAdapter.notifyDataSetChanged();
	}

	private void checkTour(TourView tour) {
	}

	// 根据uuid查询旅程
	@SuppressWarnings("rawtypes")
	private Map getTourinfo(String uuid) {
		// Copies the tour row for the uuid into a map with integer columns turned into strings;
		// with no matching row it returns an empty map.
		Map params = new HashMap();
		Cursor c = helper.queryTourForuuid(uuid);
		if (c.moveToFirst()) {
			params.put("TourName",
					c.getString(c.getColumnIndex("tourName")));
			params.put("TourType",
					c.getInt(c.getColumnIndex("tourType")) + "");
			params.put("TourDetail",
					c.getString(c.getColumnIndex("tourDetail")));
			params.put("HouseName",
					c.getString(c.getColumnIndex("houseName")));
			params.put("HouseType",
					c.getString(c.getColumnIndex("houseType")));
			params.put("AccountID", c.getString(c.getColumnIndex("AccountID")));
			params.put("IsPubic",
					c.getInt(c.getColumnIndex("IsPublic")) + "");
			params.put("LocalTourID", uuid);
		}
		c.close();
		return params;
	}

	private void deleteTour() {
		// Removes both the tour row and its bind rows, keyed by the tour's uuid.
		helper.getReadableDatabase();
		helper.deleteTour(tour.getUuid());
		helper.deleteTourinBind(tour.getUuid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Request code 1 returns the edited name and public flag; a missing "ispublic" extra
		// counts as 0.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String name = data.getStringExtra("name");
			int ispublic = data.getIntExtra("ispublic", 0);
			tourName.setText(name);
			tour.setIsPublic(ispublic);
			checkTour(tour);
		}
	}

	public void copyFile(String oldPath, String newPath) {
		try {
			// A missing source file does nothing and shows no toast; any exception while opening,
			// reading or writing shows the error toast. The output stream is closed before the
			// input stream by the nested finally blocks.
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						// Copies in 1444-byte chunks, and only when the source file exists. The
						// success toast shows the destination path.
						byte[] buffer = new byte[1444];
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread;
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
				Toast.makeText(
						this,
						getString(R.string.play_savehascomplete) + "("
								+ newPath + ")", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.play_saveerror),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// Unregistering the sensor listener here stops rotation callbacks while the screen is not
		// visible.
		mRenderer.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The render body is released before the layout is swapped to null_view and the activity
		// is torn down.
		renderView.destroyBody();
		setContentView(R.layout.null_view);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		mRenderer.start();
		super.onResume();
	}

	class MyRenderer implements SensorEventListener {
		private Sensor mRotationVectorSensor;
		private final float[] mRotationMatrix = new float[16];
		public double p, r, y;
		/**
		 * Starts as a 3x3 identity, but the first sensor event makes it refer to the same array as
		 * mRotationMatrix; the assignment shares the array and does not copy it.
		 */
		private float[] currentMat = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };

		public MyRenderer() {
			mRotationVectorSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			mRotationMatrix[0] = 1;
			mRotationMatrix[4] = 1;
			mRotationMatrix[8] = 1;
			mRotationMatrix[12] = 1;
		}

		public void start() {
			// The listener is registered in onResume and removed in onStop, so rotation updates
			// arrive only between the two.
			mSensorManager.registerListener(this, mRotationVectorSensor,
					SensorManager.SENSOR_DELAY_GAME);

		}

		public void stop() {
			mSensorManager.unregisterListener(this);
		}

		@Override
		@SuppressLint("NewApi")
		public void onSensorChanged(SensorEvent event) {
			// Only rotation-vector events refresh the matrix; an event of another type recomputes
			// the angles from the previous matrix.
			if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
				SensorManager.getRotationMatrixFromVector(mRotationMatrix,
						event.values);
			}
			currentMat = mRotationMatrix;
			// Indices address the 16-float row-major 4x4 matrix that getRotationMatrixFromVector
			// fills. Worked example: the identity matrix gives roll 0, cosRoll 1 and yaw1 0. Then
			// asin(-0.0) is not > 0, so yaw2 = 2π, and the outputs are p = -90, y = 180, r = 0.
			double roll = Math.asin(0 - currentMat[8]);
			double cosRoll = Math.cos(roll);
			double yaw1 = Math.acos(currentMat[0] / cosRoll);
			double yaw2 = Math.asin(0 - currentMat[4] / cosRoll) > 0 ? yaw1
					: 2 * Math.PI - yaw1;
			// If rounding pushes a ratio outside [-1, 1], Math.acos returns NaN and that NaN is
			// passed on to the view.
			p = Math.acos(currentMat[10] / cosRoll) / Math.PI * 180 - 90;
			y = yaw2 / Math.PI * 180 - 180;
			r = roll / Math.PI * 180;
			// The view receives the pitch, yaw and roll in degrees.
			renderView.setAutoImage(p, y, r);
		}

		/**
		 * Treats both flat arrays as square row-major matrices whose side is the square root of
		 * the length, so 9 floats give 3x3 and 16 give 4x4. Both inputs must have that same square
		 * length.
		 */
		public float[] multMat3(float[] src1, float[] src2) {
			float[] result = new float[src1.length];
			int[] sizeA = new int[2];
			int[] sizeB = new int[2];
			int len = (int) Math.sqrt(src1.length);
			sizeA[0] = len;
			sizeA[1] = len;
			sizeB[0] = len;
			sizeB[1] = len;
			float m1[][] = new float[sizeA[0]][sizeA[1]];
			float m2[][] = new float[sizeB[0]][sizeB[1]];
			int idx = 0;
			for (int i = 0; i < m1.length; i++) {
				for (int j = 0; j < m1[0].length; j++) {
					m1[i][j] = src1[idx++];
				}
			}
			idx = 0;
			for (int i = 0; i < m2.length; i++) {
				for (int j = 0; j < m2[0].length; j++) {
					m2[i][j] = src2[idx++];
				}
			}
			float[][] product = multMatrix(m1, m2);
			idx = 0;
			for (int i = 0; i < product.length; i++) {
				for (int j = 0; j < product[0].length; j++) {
					result[idx++] = product[i][j];
				}
			}
			return result;
		}

		/**
		 * Result has a's row count and b's column count; a's column count must equal b's row count
		 * or an index throws. Example: [[1,2],[3,4]] times [[5,6],[7,8]] gives [[19,22],[43,50]].
		 */
		public float[][] multMatrix(float a[][], float b[][]) {
			float multiplyMatrix[][] = new float[a.length][b[0].length];
			for (int i = 0; i < a.length; i++) {
				for (int j = 0; j < b[0].length; j++) {
					for (int k = 0; k < a[0].length; k++) {
						multiplyMatrix[i][j] = multiplyMatrix[i][j] + a[i][k]
								* b[k][j];
					}
				}
			}
			return multiplyMatrix;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/**
	 * The boolean shows or hides the title bar, gallery strip and gyroscope as one group; the
	 * no-argument execute does nothing.
	 */
	private CallBackRender call = new CallBackRender() {
		@Override
		public void execute() {
		}

		@Override
		public void execute(boolean flag) {
			if (flag) {
				relativeLayout.setVisibility(View.VISIBLE);
				galine.setVisibility(View.VISIBLE);
				gyroscope.setVisibility(View.VISIBLE);
			} else {
				relativeLayout.setVisibility(View.GONE);
				galine.setVisibility(View.GONE);
				gyroscope.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Requests the tour's scenes with the account ID, user key and tour SN; a result state of 1
	 * feeds savePano. Any other state leaves Array as it is, and an exception shows the no-network
	 * dialog through message 2.
	 */
	class TourInfo extends NetworkWeakAsyncTask<Object, Void, Void, TourPlayActivity> {
		public TourInfo(TourPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(TourPlayActivity target, Object... params) {
			try {
				IResult result = accountService.GetTourInfo(app.getAccountID(),
						app.getUserKey(), tour.getTourSN());
				if (result.getRetState() == 1) {
					savePano(result.getJsonArray().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				playHandler.sendEmptyMessage(2);
			}
			return null;
		}
	}

	/**
	 * params[0] is the server tour ID as a string; on success the local rows are deleted, a toast
	 * is shown and the activity closes.
	 */
	class DeleteTourTask extends
			NetworkWeakAsyncTask<Object, Void, Void, TourPlayActivity> {
		public DeleteTourTask(TourPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(TourPlayActivity target, Object... params) {
			try {
				String id = (String) params[0];
				IResult result = accountService.DeleteTour(app.getAccountID(),
						app.getUserKey(), id);
				if (result.getRetState() == 1) {
					deleteTour();
					TourPlayActivity.this.toast(getString(R.string.action_success));
					TourPlayActivity.this.finish();
				}
			} catch (Exception e) {
				target.toast(getString(R.string.nonetwork));
			}
			return null;
		}
	}

	/**
	 * On a result state of 1, saveData flips the local public flag, message 1 calls checkTour, and
	 * a success toast follows; exceptions give the no-network toast.
	 */
	class LikeTourTask extends
			NetworkWeakAsyncTask<Object, Void, Void, TourPlayActivity> {
		public LikeTourTask(TourPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(TourPlayActivity target, Object... params) {
			try {
				String tourid = (String) params[0];
				IResult result = accountService.likeTour(tourid,
						app.getAccountID(), app.getUserKey());
				if (result.getRetState() == 1) {
					saveData(result.getData().toString());
					playHandler.sendEmptyMessage(1);
					target.toast(getString(R.string.action_success));
				}
			} catch (Exception e) {
				target.toast(getString(R.string.nonetwork));
			}
			return null;
		}
	}

	/**
	 * Expects three string params in order: tour ID, tour name and publish flag; the share button
	 * and call2 pass "1" as the flag.
	 */
	class SyncTourTask extends
			NetworkWeakAsyncTask<Object, Void, Void, TourPlayActivity> {
		public SyncTourTask(TourPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(TourPlayActivity target, Object... params) {
			try {
				String tourid = (String) params[0];
				String name = (String) params[1];
				String pub = (String) params[2];
				IResult result = accountService.EditTour2(app.getAccountID(),
						app.getUserKey(), tourid, name, pub);
				if (result.getRetState() == 1) {
					saveData(result.getData().toString());
					playHandler.sendEmptyMessage(1);
					target.toast(getString(R.string.action_success));
				}
			} catch (Exception e) {
				target.toast(getString(R.string.nonetwork));
			}
			return null;
		}
	}

	/**
	 * Sends the tour ID with the account credentials; failures are only printed, with no message
	 * to the user.
	 */
	class TourCount extends
			NetworkWeakAsyncTask<Object, Void, Void, TourPlayActivity> {
		public TourCount(TourPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(TourPlayActivity target, Object... params) {
			String id = (String) params[0];
			try {
				accountService.TourCount(id, app.getAccountID(),
						app.getUserKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Message codes: 0 plays the first scene, 1 runs checkTour, 2 shows the no-network dialog, 3
	 * hides the gallery strip. A Handler made without a Looper binds to the creating thread, here
	 * the thread constructing the activity.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				play();
				break;
			case 1:
				checkTour(tour);
				break;
			case 2:
				dialog();
				break;
			case 3:
				galine.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The dialog cannot be dismissed by back or outside touch; its only button closes the
	 * activity. Exceptions while building or showing it are swallowed.
	 */
	public void dialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.notice))
					.setMessage(getString(R.string.nonetwork))
					.setCancelable(false)
					.setPositiveButton(
							getString(R.string.btn_true),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							});
			builder.show();
		} catch (Exception e) {
		}
	}

	/**
	 * The positive button is labelled cancel and the negative one confirm. On confirm, a tour with
	 * ID 0 is deleted only locally; any other ID is deleted on the server first by DeleteTourTask.
	 */
	public void creteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TourPlayActivity.this);
		builder.setMessage(getString(R.string.delete_suretour))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.btn_cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setNegativeButton(getString(R.string.btn_true),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (tour.getTourID() == 0) {
									deleteTour();
									toast(getString(R.string.action_success));
									finish();
								} else {
									new DeleteTourTask(TourPlayActivity.this)
											.execute(tour.getTourID() + "");
								}
							}
						});
		builder.show();
	}

	/**
	 * Holds the activity weakly; TOTAL_SIZE defaults to 500 * 1024 = 512000 until setTotalSize
	 * replaces it.
	 */
	static class ResourceLoadListener implements IResourceLoadListener {
		int TOTAL_SIZE = 500 * 1024;
		private WeakReference<TourPlayActivity> target;
		private int lastPer = 0;

		public ResourceLoadListener(TourPlayActivity pp) {
			target = new WeakReference<TourPlayActivity>(pp);
			pp.loading.setVisibility(View.VISIBLE);
			pp.progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void setTotalSize(int totalSize) {
			TOTAL_SIZE = totalSize;
		}

		@Override
		public void setLoadedSize(final int size) {
			final TourPlayActivity pp = target.get();
			// The percent uses int arithmetic: 256000 loaded of 512000 gives 256000 * 100 / 512000
			// = 50, shown as "50%". The product stays exact only while size is below about 21.4
			// million.
			pp.handler.post(new Runnable() {
				public void run() {
					pp.loading.setText(size * 100 / TOTAL_SIZE + "%");
				}
			});
		}

		@Override
		public void compled(IBody body, boolean sucess) {
			final TourPlayActivity pp = target.get();
			// Success hides both loading views and asks for a render. Failure makes the bar
			// INVISIBLE, which keeps its layout space, and leaves the text showing the failure
			// message.
			if (sucess) {
				new Handler().post(new Runnable() {
					public void run() {
						pp.loading.setVisibility(View.GONE);
						pp.progress.setVisibility(View.GONE);
						pp.renderView.requestRender();
					}
				});

			} else {
				pp.progress.setVisibility(View.INVISIBLE);
				pp.loading.setText(pp.getString(R.string.play_downloadfailed));
			}
		}

		@Override
		public boolean isActive() {
			return true;
		}
	}

	/**
	 * The constructor also creates the activity's shared asyncImageLoader and fixes every
	 * thumbnail at 100x75 dp; getItem returns the position, not the PanoNet.
	 */
	class ImageAdapter extends BaseAdapter {
		Context context;
		List<PanoNet> data;
		LinearLayout.LayoutParams layout;

		public ImageAdapter(TourPlayActivity tourPlayActivity,
				List<PanoNet> data) {
			this.context = tourPlayActivity;
			this.data = data;
			asyncImageLoader = new AsyncImageLoader(context);
			layout = new LinearLayout.LayoutParams(
					PanoUtils.dip2px(getApplication(), 100),
					PanoUtils.dip2px(getApplication(), 75));
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call, without reusing convertView. It is tagged
			// with its thumbnail URL so the load callback can find it in the gallery by tag, and
			// it skips the update when no view carries that tag.
			ImageView imageView = new ImageView(context);
			imageView.setTag(data.get(position).getThumbnail());
			Drawable cachedImage = asyncImageLoader.loadDrawableNet(data.get(
					position).getThumbnail(),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) gallery
									.findViewWithTag(data.get(position)
											.getThumbnail());
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A null result means the image is not cached yet, so a placeholder is shown until the
			// callback supplies the drawable.
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.roam_thumbnail);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(layout);
			// Only the thumbnail at the current position gets 4-pixel padding and the highlight
			// color, which shows as a frame around the image.
			if (position == TourPlayActivity.this.position) {
				imageView.setPadding(4, 4, 4, 4);
				imageView.setBackgroundResource(R.color.userbutton);
			} else {
				imageView.setBackgroundResource(0);
			}
			return imageView;
		}
	}

	/**
	 * execute1 publishes a private tour through SyncTourTask with flag "1"; execute2 does nothing.
	 */
	private EditNameCallBack call2 = new EditNameCallBack() {
		@Override
		public void execute2() {
		}

		@Override
		public void execute1() {
			if (tour.getIsPublic() == 0) {
				new SyncTourTask(TourPlayActivity.this).execute(
						tour.getTourID() + "", tour.getTourName(), "1");
			}
		}
	};

	/**
	 * Serializes the whole tour with Gson, wraps it in brackets so the server gets a one-element
	 * JSON array, and on success stores the returned IDs through syacSave before sending message
	 * 1.
	 */
	class SyncTask extends NetworkWeakAsyncTask<Object, Void, Void, TourPlayActivity> {
		public SyncTask(TourPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(TourPlayActivity target, Object... params) {
			try {
				Gson gson = new Gson();
				String data = gson.toJson(tour);
				IResult result = accountService.SyncData(app.getAccountID(),
						app.getUserKey(), "[" + data + "]");
				if (result.getRetState() == 1) {
					syacSave(result.getJsonArray());
					playHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				target.toast(getString(R.string.nonetwork));
			}
			return null;
		}
	}

	/**
	 * The result string is not read: the flag flips from 1 to 0, and any other value becomes 1.
	 * The in-memory tour changes before the database update, so a failed update leaves the two out
	 * of step.
	 */
	private void saveData(String result) {
		try {
			ContentValues values = new ContentValues();
			if (tour.getIsPublic() == 1) {
				values.put("IsPublic", 0);
				tour.setIsPublic(0);
			} else {
				values.put("IsPublic", 1);
				tour.setIsPublic(1);
			}
			helper.updateTour(values, tour.getUuid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 创建tour后更新tourid and tourSn
	public void syacSave(String jsonData) {
		// Each returned tour updates the database row matching its LocalTourID with the server ID,
		// SN, links and share password, and marks it Uploaded 3. The in-memory tour takes each
		// entry's values in turn, so with several entries it ends with the last one's; null or
		// empty input changes nothing.
		Gson gson = new Gson();
		List<TourView> son = gson.fromJson(jsonData,
				new TypeToken<List<TourView>>() {
				}.getType());
		if (son != null && son.size() > 0) {
			for (int i = 0; i < son.size(); i++) {
				int tourID = son.get(i).getTourID();
				String tourSN = son.get(i).getTourSN();
				String html5 = son.get(i).getHtml5Link();
				String sharePwd = son.get(i).getSharePwd();
				ContentValues values = new ContentValues();
				values.put("tourSN", tourSN);
				values.put("tourID", tourID);
				values.put("FlashLink", son.get(i).getFlashLink());
				values.put("Html5Link", html5);
				values.put("SharePwd", sharePwd);
				values.put("Uploaded", 3);
				helper.updateTour(values, son.get(i).getLocalTourID());
				tour.setTourID(tourID);
				tour.setTourSN(tourSN);
				tour.setHtml5Link(html5);
				tour.setSharePwd(sharePwd);
				tour.setUploaded(3);
			}
		}
	}

	private void savePano(String jsonData) {
		Gson gson = new Gson();
		List<PanoNet> son = gson.fromJson(jsonData,
				new TypeToken<List<PanoNet>>() {
				}.getType());
		// Entries are appended to Array without clearing it, on the UI thread where the gallery
		// reads it. This runs inside TourInfo's background task, so the entries and then playback
		// (message 0) are posted. A null or malformed result throws into TourInfo's catch, which
		// shows the no-network dialog.
		for (int i = 0; i < son.size(); i++) {
			// Copied into a final local so each posted runnable adds its own entry.
			final PanoNet pano = son.get(i);
			playHandler.post(new Runnable() {
				public void run() {
					Array.add(pano);
				}
			});
		}
		// The runnables and this message go to the same handler queue with no delay and run in
		// order, so play() sees every posted entry in Array.
		playHandler.sendEmptyMessage(0);
	}
}
