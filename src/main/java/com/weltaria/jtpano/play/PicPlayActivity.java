/*
 * Plays one panorama inside a RenderView and handles liking, sharing, publishing and deleting it.
 * onCreate reads the panorama and list position from the intent, builds a SphereBody for the
 * render view and starts loading it through ResourceLoadListener, which drives the progress text
 * and re-enables the gyroscope button when loading ends. A rotation-vector sensor listener
 * (MyRenderer) feeds pitch, yaw and roll angles to the render view between onResume and onStop.
 * Server calls run in NetworkWeakAsyncTask subclasses that share the activity's AccountService.
 * Results that must touch the UI return through myHandler, which re-runs checkPano to refresh the
 * like icon, the share links and the view count.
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
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaria.jtpano.AbstractActivity;
import com.weltaria.jtpano.MyActivity;
import com.weltaria.jtpano.PubActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.my.CallBackRender;
import com.weltaria.jtpano.my.EditNameCallBack;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.AsyncImageLoader;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.weltaria.jtpano.utils.PanoUtils;
import com.weltaria.jtpano.utils.SDCardUtil;
import com.weltaria.jtpano.view.CustomProgressDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.FaceBookShareContent;
import com.umeng.socialize.media.GooglePlusShareContent;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PicPlayActivity extends AbstractActivity {

	/**
	 * Static handle to the live activity; set at the end of onCreate's setup and cleared in
	 * onDestroy, so it is null before creation and after destruction.
	 */
	private static PicPlayActivity instance;
	
	private CustomProgressDialog progressDialog = null;
	private AccountService accountService = new AccountService();

	private ImageButton left;
	private ImageButton right, openmore, gyroscope;
	public TextView loading; // 下载文字显示
	public TextView qianm;
	private TextView panoName;
	private ProgressBar progress;
	private RenderView renderView;
	private PanoNet pano;
	private AsyncImageLoader asyncImageLoader;

	/**
	 * Public flag written into the IsPublic column by update(); nothing shown assigns it.
	 */
	private int statepublic;// 当前公共状态
	
	private String thumburl;
	private int max;
	private int position;
	private boolean islocal;
	/**
	 * Panoramas loaded from the local database by getFileDirfordb and stepped through by
	 * setCurrentPic using position as the index.
	 */
	private List<PanoNet> Array = new ArrayList<PanoNet>();

	private SensorManager mSensorManager;
	private MyRenderer mRenderer;

	public RelativeLayout relativeLayout;

	private String deviceID;

	private PopupWindow popupWindow;
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_play);
		pano = (PanoNet) getIntent().getSerializableExtra("pano");
		position = getIntent().getIntExtra("pos", 0);
		max = getIntent().getIntExtra("max", 0);
		islocal = getIntent().getBooleanExtra("local", true);
		left = (ImageButton) findViewById(R.id.left);
		right = (ImageButton) findViewById(R.id.right);
		openmore = (ImageButton) findViewById(R.id.openmore);
		loading = (TextView) findViewById(R.id.playdownload);
		progress = (ProgressBar) findViewById(R.id.loadingImage);
		gyroscope = (ImageButton) findViewById(R.id.gyroscope);
		panoName = (TextView) findViewById(R.id.panoname);
		qianm = (TextView) findViewById(R.id.qianm);
		renderView = (RenderView) findViewById(R.id.renderView);
		relativeLayout = (RelativeLayout) findViewById(R.id.title_bar);

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceID = tm.getDeviceId();
		renderView.setCall(call);

		// The last argument is true only when the intent marked the panorama as not local; the
		// default for "local" is true.
		IBody panoBody = new SphereBody(renderView, this,
				pano.getPanoPathSmall(), !islocal);
		renderView.setPanoBody(panoBody);
		renderView.loadResource(new ResourceLoadListener(this));
		renderView.openHandler2();
		panoName.setText(pano.getPanoName());
		
		// Only used by MyRenderer, which must be built after this line because its constructor
		// asks this manager for the rotation-vector sensor.
		mSensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);// 获取传感器管理器的实例

		mRenderer = new MyRenderer();
		instance = this;
		
		initShare();

		// Back button: closes the player.
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Share button: makes a private panorama public first, then refuses to share until the
		// full-size path points at the cloud host, then fills every platform's share content with
		// the same name and HTML5 link.
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The publish task starts before the upload check below, so a private panorama
				// that is not yet uploaded is still sent for publishing before the toast returns.
				if (pano.getIsPublic() == 0) {
					new SyncPanoTask(PicPlayActivity.this).execute(
							pano.getPanoID(), pano.getPanoName(), "1");
				}
				// A panorama whose PanoPath does not start with the cloud host prefix has no
				// public link yet, so sharing stops here with a wait message.
				if (!pano.getPanoPath().startsWith("http://cloud.panohost.example")) {
					Toast.makeText(PicPlayActivity.this,"你好！全景图尚未上传成功，请等待片刻",Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("PicPlay", pano.getHtml5Link());
				//微信分享
				UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(PicPlayActivity.this, "WX_APP_ID_PLACEHOLDER", pano.getHtml5Link());
				wxHandler.setWXTitle(getString(R.string.play_shareaddtext));
				//支持微信朋友圈
				UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(PicPlayActivity.this, "WX_APP_ID_PLACEHOLDER", pano.getHtml5Link());
				// The WeChat Moments title carries the panorama name and the extra share text on
				// separate lines.
				circleHandler.setCircleTitle(pano.getPanoName()+"\n"+getString(R.string.play_shareaddtext));
				//脸谱分享
				FaceBookShareContent fbShareContent = new FaceBookShareContent(getString(R.string.play_sharetext)+"\n"+pano.getPanoName()+"\n"+pano.getHtml5Link());
				//G+分享
				GooglePlusShareContent plusShareContent = new GooglePlusShareContent(getString(R.string.play_sharetext)+"\n"+pano.getPanoName()+"\n"+pano.getHtml5Link());
				//短信分享
				SmsShareContent smsShareContent = new SmsShareContent();
				smsShareContent.setShareContent(getString(R.string.play_sharetext)+"\n"+pano.getPanoName()+"\n"+pano.getHtml5Link());
				//QQ分享
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setShareContent(getString(R.string.play_sharetext)+"\n"+pano.getPanoName()+"\n"+pano.getHtml5Link());
				qqShareContent.setTitle(getString(R.string.play_shareaddtext));
				// QQ uses the thumbnail path directly, while the generic share image below decodes
				// the file found through PanoUtils.getThumburl.
				qqShareContent.setShareImage(new UMImage(PicPlayActivity.this, pano.getThumbnail()));
				
				mController.setShareContent(getString(R.string.play_sharetext)+"\n"+pano.getPanoName()+"\n"+pano.getHtml5Link());
				mController.setShareMedia(
						new UMImage(PicPlayActivity.this, BitmapFactory.decodeFile(PanoUtils.getThumburl(pano.getThumbnail()))));
				mController.setShareMedia(qqShareContent);
				mController.setShareMedia(smsShareContent);
				mController.setShareMedia(fbShareContent);
				
				// The popup is built once and reused, so later clicks only re-show it with the
				// share content set above.
				if (popupWindow == null) {/*定义一个PopupWindow，点击按钮，弹出让用户选择*/
					popupWindow = PanoUtils.makePopupWindow(PicPlayActivity.this, mController);
				}
				// Anchored to the decor view at the bottom-left corner with no offset.
				popupWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				
			}

		});
		openmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The device ID is sent only when app.isOnline() is false; otherwise an empty
				// string goes to the like call.
				if (app.isOnline()) {
					new LikeTask(PicPlayActivity.this).execute(
							pano.getPanoID(), "");
				} else {
					new LikeTask(PicPlayActivity.this).execute(
							pano.getPanoID(), deviceID);
				}
				// The like state is flipped locally right away, without waiting for LikeTask, and
				// the icon follows it.
				if (pano.getIsCurrentUserLiked() == 0) {
					pano.setIsCurrentUserLiked(1);
					openmore.setImageResource(R.drawable.like_btn_sel);
					// The broadcast action is the class name of the list the player came from
					// (MyActivity for local, PubActivity otherwise); "type" is true for a new like
					// and false for a removed one, keyed by "panoid".
					if (islocal) {
						Intent intent = new Intent();
						intent.setAction(MyActivity.class.getName());
						intent.putExtra("panoid", pano.getPanoID());
						intent.putExtra("type", true);
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent();
						intent.setAction(PubActivity.class.getName());
						intent.putExtra("panoid", pano.getPanoID());
						intent.putExtra("type", true);
						sendBroadcast(intent);
					}
				} else {
					pano.setIsCurrentUserLiked(0);
					openmore.setImageResource(R.drawable.like_btn_nor);
					if (islocal) {
						Intent intent = new Intent();
						intent.setAction(MyActivity.class.getName());
						intent.putExtra("panoid", pano.getPanoID());
						intent.putExtra("type", false);
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent();
						intent.setAction(PubActivity.class.getName());
						intent.putExtra("panoid", pano.getPanoID());
						intent.putExtra("type", false);
						sendBroadcast(intent);
					}
				}

			}
		});

		// Toggles renderView.auto: leaving auto mode calls openHandler and entering it calls
		// closeHandler, and the icon shows the new mode.
		gyroscope.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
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

		if (islocal) {
			qianm.setVisibility(View.GONE);
		} else {
			// Needs getCreateTime() to hold at least four characters; for example "2015-06-01..."
			// gives "©2015 " followed by the author name.
			qianm.setText("©" + pano.getCreateTime().substring(0, 4) + " "
					+ pano.getAuthorName());
		}
		// Refreshes the like icon, repoints share links and records a view before the render
		// handler is opened.
		checkPano(pano);
		renderView.openHandler();
	}

	/**
	 * Returns the static instance, or null when no player is alive.
	 */
	public static PicPlayActivity getinstance() {
		return instance;
	}
	/**
	 * 添加分享需要的配置参数
	 */
	private void initShare(){
		// 配置需要分享的相关平台
		mController = UMServiceFactory.getUMSocialService("com.weltaria.jtpano", RequestType.SOCIAL);
		
		// Starts every platform on a generic site link; changeShare later replaces QQ and WeChat
		// links with this panorama's HTML5 link.
		mController.getConfig().supportQQPlatform(PicPlayActivity.this, "http://www.sharehost.example/");
	    // 设置新浪SSO handler
	    mController.getConfig().setSsoHandler(new SinaSsoHandler());
	    // SSO handlers for Sina and Tencent Weibo are looked up again by request code in
	    // onActivityResult.
	    mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	    
	    // Renren, Douban, email and Qzone are removed from the share board.
	    mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.EMAIL,SHARE_MEDIA.QZONE);
	    mController.getConfig().supportAppPlatform(PicPlayActivity.this, SHARE_MEDIA.FACEBOOK, "com.weltaria.jtpano", true);
	    mController.getConfig().supportAppPlatform(PicPlayActivity.this, SHARE_MEDIA.TWITTER, "com.weltaria.jtpano", true);
	    String appId = "WX_APP_ID_PLACEHOLDER";
		String contentUrl = "http://www.sharehost.example/";
		mController.getConfig().supportWXPlatform(PicPlayActivity.this, appId, contentUrl);
		//支持微信朋友圈
		mController.getConfig().supportWXCirclePlatform(PicPlayActivity.this, appId, contentUrl);
	}
	
	/**
	 * Re-registers QQ, WeChat and WeChat Moments with the current panorama's HTML5 link; checkPano
	 * calls it, so each panorama change or visibility change updates the links.
	 */
	private void changeShare(){
		mController.getConfig().supportQQPlatform(PicPlayActivity.this, pano.getHtml5Link());
	    String appId = "WX_APP_ID_PLACEHOLDER";
		mController.getConfig().supportWXPlatform(PicPlayActivity.this, appId, pano.getHtml5Link());
		//支持微信朋友圈
		mController.getConfig().supportWXCirclePlatform(PicPlayActivity.this, appId, pano.getHtml5Link());
	}

	/**
	 * Rebuilds Array from the database rows for the current account in cursor order and resets
	 * position to the row whose PanoID matches the shown panorama; position keeps its old value
	 * when no row matches.
	 */
	public void getFileDirfordb() {
		Array.clear();
		int num = 0;
		Cursor c = helper.queryPano(app.getAccountID());
		while (c.moveToNext()) {
			PanoNet pp = new PanoNet();
			String panoSN = c.getString(c.getColumnIndex("PanoSN"));
			pp.setPanoSN(panoSN);
			String panoName = c.getString(c.getColumnIndex("PanoName"));
			pp.setPanoName(panoName);
			String thumbnail = c.getString(c.getColumnIndex("Thumbnail"));
			pp.setThumbnail(thumbnail);
			String panoPath = c.getString(c.getColumnIndex("PanoPath"));
			pp.setPanoPath(panoPath);
			String panoPathSmall = c.getString(c.getColumnIndex("PanoPathSmall"));
			pp.setPanoPathSmall(panoPathSmall);
			int isPublic = c.getInt(c.getColumnIndex("IsPublic"));
			pp.setIsPublic(isPublic);
			String panoID = c.getString(c.getColumnIndex("PanoID"));
			pp.setPanoID(panoID);
			String flashLink = c.getString(c.getColumnIndex("FlashLink"));
			pp.setFlashLink(flashLink);
			String html5Link = c.getString(c.getColumnIndex("Html5Link"));
			pp.setHtml5Link(html5Link);
			// The null check on panoID keeps rows without a server ID from matching.
			if (panoID != null && panoID.equals(pano.getPanoID())) {
				position = num;
			}
			String localPanoID = c.getString(c
					.getColumnIndex("LocalPanoID"));
			pp.setLocalPanoID(localPanoID);
			String sharePwd = c.getString(c.getColumnIndex("SharePwd"));
			pp.setSharePwd(sharePwd);
			int uploaded = c.getInt(c.getColumnIndex("Uploaded"));
			pp.setUploaded(uploaded);
			Array.add(pp);
			num++;
		}
		c.close();
	}

	/**
	 * 设置当前图片
	 */
	private void setCurrentPic(boolean forward) {
		// moved records whether position changed, so the reload below only happens on a real step.
		boolean moved = false;
		// Stepping forward needs position below the last index (size - 1); stepping back needs it
		// above 0. When neither applies, a message tells the user they are at the first or last
		// item.
		if (forward && position < Array.size() - 1) {
			position++;
			pano = Array.get(position);
			moved = true;
		} else if (!forward && position > 0) {
			position--;
			pano = Array.get(position);
			moved = true;
		} else if (position == 0) {
			Toast.makeText(this, getString(R.string.play_first), Toast.LENGTH_SHORT).show();
		} else if (position == Array.size() - 1) {
			Toast.makeText(this, getString(R.string.play_last), Toast.LENGTH_SHORT).show();
		}
		// After a move the render view gets a new body and a new load listener, which shows the
		// progress UI again.
		if (moved) {
			panoName.setText(pano.getPanoName());
			IBody panoBody = new SphereBody(renderView, this,
					pano.getPanoPathSmall(), !islocal);
			renderView.setPanoBody(panoBody);
			renderView.loadResource(new ResourceLoadListener(this));
			checkPano(pano);
		}
	}

	/**
	 * 选择全景
	 * 
	 * @param pano
	 *            选择的全景对象
	 */
	private void checkPano(PanoNet pano) {
		// 1 means the current user already liked this panorama.
		if (pano.getIsCurrentUserLiked() == 1) {
			openmore.setImageResource(R.drawable.like_btn_sel);
		} else {
			openmore.setImageResource(R.drawable.like_btn_nor);
		}
		changeShare();
		// Reports one view of this panorama to the server in the background.
		new PanoCount(this).execute(pano.getPanoID());
	}

	/**
	 * Sends the view count for a panorama ID with the account ID and user key; any failure is
	 * swallowed and nothing is reported back.
	 */
	class PanoCount extends
			NetworkWeakAsyncTask<Object, Void, Void, PicPlayActivity> {
		public PanoCount(PicPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(PicPlayActivity target, Object... params) {
			String panoid = (String) params[0];
			try {
				accountService.PanoCount(panoid, app.getAccountID(),
						app.getUserKey());
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Sends a like for (panoID, deviceID) with the account credentials; the result state is read
	 * but leads to no action, and exceptions are swallowed.
	 */
	class LikeTask extends
			NetworkWeakAsyncTask<Object, Void, Void, PicPlayActivity> {
		public LikeTask(PicPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(PicPlayActivity target, Object... params) {
			String panoid = (String) params[0];
			String devid = (String) params[1];
			try {
				IResult result = accountService.likePano(panoid, devid,
						app.getAccountID(), app.getUserKey());
				if (result.getRetState() == 1) {
				} else {
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Turns rotation-vector events into pitch, yaw and roll angles in degrees and hands them to
	 * renderView.setAutoImage on each event.
	 */
	class MyRenderer implements SensorEventListener {
		/**
		 * 4x4 row-major buffer filled by SensorManager.getRotationMatrixFromVector; a 16-element
		 * array makes it write the 4x4 form.
		 */
		private final float[] mRotationMatrix = new float[16];

		/**
		 * After the first event this points at mRotationMatrix itself, so both names then share
		 * one array.
		 */
		private float[] currentMat = { 1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f };

		private Sensor mRotationVectorSensor;

		/**
		 * Last computed pitch, yaw and roll in degrees.
		 */
		public double p, y, r;

		/**
		 * getDefaultSensor returns null when the device has no rotation-vector sensor.
		 */
		public MyRenderer() {
			mRotationVectorSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			// initialize the rotation matrix to identity
			mRotationMatrix[0] = 1;
			// Sets ones at indices 0, 4, 8 and 12 before any event arrives.
			mRotationMatrix[4] = 1;
			mRotationMatrix[8] = 1;
			mRotationMatrix[12] = 1;
		}

		public void start() {
			// The listener is registered in onResume and removed in onStop, so angles only arrive
			// while the activity is in the foreground.
			mSensorManager.registerListener(this, mRotationVectorSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}

		public void stop() {
			mSensorManager.unregisterListener(this);
		}

		/**
		 * Row-major indices used below: [0] = R00, [4] = R10, [8] = R20, [10] = R22. Roll is
		 * asin(-R20), yaw and pitch come from acos of R00 and R22 divided by cos(roll), and the
		 * sign of -R10/cos(roll) picks the yaw half-turn.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
				SensorManager.getRotationMatrixFromVector(mRotationMatrix,
						event.values);
			}
			// The read below uses the last matrix even if the event came from another sensor type.
			currentMat = mRotationMatrix;

			// Worked example: for the identity matrix roll = asin(0) = 0, cosRoll = 1, yaw =
			// acos(1) = 0 and pitch = acos(1) = 0. The yaw sign test sees 0, which is not > 0, so
			// yaw becomes 2π. Output is p = -90, y = 180 and r = 0.
			double sin = 0 - currentMat[8];
			double rollRad = Math.asin(sin);

			// acos only accepts ratios in [-1, 1]; a ratio outside that range, for example when
			// cos(roll) is near 0, gives NaN.
			double cosRoll = Math.cos(rollRad);
			double cosYaw = currentMat[0] / cosRoll;
			double yawRad = Math.acos(cosYaw);

			// Pitch comes from R22 scaled by the same cos(roll) factor as yaw.
			double cosPitch = currentMat[10] / cosRoll;
			double pitchRad = Math.acos(cosPitch);

			sin = 0 - currentMat[4] / cosRoll;
			double sinYaw = Math.asin(sin);
			// acos alone gives 0..π; a non-positive sine maps yaw onto π..2π, so yaw spans a full
			// turn.
			yawRad = sinYaw > 0 ? yawRad : 2 * Math.PI - yawRad;

			// Degree offsets: pitch is shifted by -90 and yaw by -180, while roll is passed
			// through.
			p = pitchRad / Math.PI * 180 - 90;
			y = yawRad / Math.PI * 180 - 180;
			r = rollRad / Math.PI * 180;

			renderView.setAutoImage(p, y, r);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * Multiplies two square matrices stored as flat row-major arrays of length n²; n is the
		 * truncated square root of mA's length, so 9 elements give 3x3 and 16 give 4x4.
		 */
		public float[] multMat3(float[] mA, float[] mB) {
			float[] result = new float[mA.length];

			// Both grids are sized from mA, so mB must have the same length.
			float[][] b = new float[(int) Math.sqrt(mA.length)][(int) Math
					.sqrt(mA.length)];
			float[][] a = new float[(int) Math.sqrt(mA.length)][(int) Math
					.sqrt(mA.length)];

			int k = 0;
			for (int i = 0; i < a.length; i++) {
				for (int j = 0; j < a[0].length; j++) {
					a[i][j] = mA[k++];
				}
			}
			k = 0;
			for (int i = 0; i < b.length; i++) {
				for (int j = 0; j < b[0].length; j++) {
					b[i][j] = mB[k++];
				}
			}
			float[][] c = multMatrix(a, b);

			k = 0;
			for (int i = 0; i < c.length; i++) {
				for (int j = 0; j < c[0].length; j++) {
					result[k++] = c[i][j];
				}
			}

			return result;
		}

		/**
		 * Standard row-by-column product; a's column count must equal b's row count, and the
		 * result is a.length by b[0].length.
		 */
		public float[][] multMatrix(float[][] a, float[][] b) { // a,b 為相乘的兩個二維矩陣
			// Java zero-fills the new array, so the += sums below start from 0.
			float[][] MultiplyMatrix = new float[a.length][b[0].length];
			for (int i = 0; i < a.length; i++) {
				for (int j = 0; j < b[0].length; j++) {
					for (int k = 0; k < a[0].length; k++) {
						MultiplyMatrix[i][j] += (a[i][k] * b[k][j]);
					}
				}
			}
			return MultiplyMatrix;
		}
	};

	/**
	 * Builds upload parameters for the database row matching url: name, description, public flag
	 * and coordinates come from the row, and device, app and logo keys are always added. When no
	 * row matches, only the fixed keys are present.
	 */
	private Map getPanoinfo2(String url, int ispublic) {
		Map params = new HashMap();
		Cursor c = helper.queryForUrl(url);
		if (c.moveToFirst()) {
			params.put("guid", c.getString(c.getColumnIndex("Guid")));
			params.put("panoname", c.getString(c.getColumnIndex("PanoName")));
			// Appending a space always yields a non-null string, even when PanoDetail is null.
			params.put("panodesc", c.getString(c.getColumnIndex("PanoDetail"))
					+ " ");
			params.put("IsPublic", ispublic + "");
			String x = c.getString(c.getColumnIndex("GisX"));
			String y = c.getString(c.getColumnIndex("GisY"));
			// Only GisX is checked; when it is null both coordinates become "0", replacing any
			// GisY value.
			if (x == null) {
				x = "0";
				y = "0";
			}
			params.put("x", x);
			params.put("y", y);
		}
		c.close();
		// These keys are added whether or not a row was found.
		params.put("UserKey", app.getUserKey());
		params.put("platform", android.os.Build.MODEL);
		params.put("osversion", android.os.Build.VERSION.RELEASE);
		params.put("version", "1.0");
		params.put("imageformat", "jpg");
		params.put("apptype", "android");
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("PanoLogoType", app.getPanoLogoType() + "");
		params.put("PanoLogoUrl", app.getPanoLogoUrl());
		return params;
	}

	/**
	 * Maps one database row to server field names; returns an empty map when no row matches url.
	 */
	private Map getPanoinfo(String url) {
		Map params = new HashMap();
		Cursor c = helper.queryForUrl(url);
		if (c.moveToFirst()) {
			params.put("LocalPanoID",
					c.getString(c.getColumnIndex("LocalPanoID")));
			params.put("Address", c.getString(c.getColumnIndex("Address")));
			params.put("GisX", c.getString(c.getColumnIndex("GisX")));
			params.put("GisY", c.getString(c.getColumnIndex("GisY")));
			params.put("PanoName", c.getString(c.getColumnIndex("PanoName")));
			params.put("PanoDetail",
					c.getString(c.getColumnIndex("PanoDetail")));
			params.put("IsPublic", c.getString(c.getColumnIndex("IsPublic")));
			params.put("IsDisplayLocation",
					c.getString(c.getColumnIndex("IsDisplayLocation")));
			params.put("PanoType", c.getString(c.getColumnIndex("PanoType")));
			params.put("Html5Link",
					c.getString(c.getColumnIndex("Html5Link")));
			// The local full-size and small paths are sent under the 4k and 2k URL keys.
			params.put("Pano4kT2kUrl",
					c.getString(c.getColumnIndex("PanoPath")));
			params.put("Pano2kT1kUrl",
					c.getString(c.getColumnIndex("PanoPathSmall")));
			params.put("Thumbnail",
					c.getString(c.getColumnIndex("ThumbnailUrl")));
			params.put("Infourl", c.getString(c.getColumnIndex("Infourl")));
			// PanoStoreID repeats the LocalPanoID value.
			params.put("PanoStoreID",
					c.getString(c.getColumnIndex("LocalPanoID")));
			params.put("FromWhere", "FromWhere");
			params.put("ShootTime", c.getString(c.getColumnIndex("ShootTime")));
		}
		c.close();
		return params;
	}

	/**
	 * Returns the LocalPanoID of the row matching url, or null when there is none.
	 */
	private String getPanoid(String url) {
		String panoid = null;
		Cursor c = helper.queryForUrl(url);
		if (c.moveToFirst()) {
			panoid = c.getString(c.getColumnIndex("LocalPanoID"));
		}
		c.close();
		return panoid;
	}

	/**
	 * Share-SDK SSO callbacks are forwarded first, so the code for request 1 still runs after
	 * them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler is looked up by request code; null means the result is not from a share
		// authorization.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		// Request 1 with data returns an edited name and public flag; the panorama object and
		// label are updated and checkPano refreshes the links.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String name = data.getStringExtra("name");
			int ispublic = data.getIntExtra("ispublic", 0);
			panoName.setText(name);
			pano.setPanoName(name);
			pano.setIsPublic(ispublic);
			checkPano(pano);
			return;
		}
		
	}

	/**
	 * Shows load progress for one body load and restores the controls when the load ends; it holds
	 * the activity weakly.
	 */
	class ResourceLoadListener implements IResourceLoadListener {
		/**
		 * Fallback size in bytes until setTotalSize supplies the real one.
		 */
		private int TOTAL_SIZE = 512000;
		private int lastPer = 0;

		private WeakReference<PicPlayActivity> target;

		/**
		 * Shows the loading text and spinner and disables the gyroscope button during the load,
		 * keeping the icon that matches the current auto mode.
		 */
		public ResourceLoadListener(PicPlayActivity pp) {
			target = new WeakReference<PicPlayActivity>(pp);
			pp.loading.setVisibility(View.VISIBLE);
			pp.progress.setVisibility(View.VISIBLE);
			if (renderView.auto) {
				PanoUtils.setImageButtonEnabled(pp, false, pp.gyroscope,
						R.drawable.gyro_sel);
			} else {
				PanoUtils.setImageButtonEnabled(pp, false, pp.gyroscope,
						R.drawable.gyro_nor);
			}

		}

		@Override
		public void compled(IBody body, boolean success) {
			// The weak reference is read once per callback.
			final PicPlayActivity pp = target.get();
			if (success) {
				// new Handler() binds to the calling thread's Looper, so the UI work runs on
				// whichever thread delivers compled.
				android.os.Handler h = new android.os.Handler();
				h.post(new Runnable() {

					@Override
					public void run() {
						pp.loading.setVisibility(View.GONE);
						pp.progress.setVisibility(View.GONE);
						if (renderView.auto) {
							PanoUtils.setImageButtonEnabled(pp, true,
									pp.gyroscope, R.drawable.gyro_sel);
						} else {
							PanoUtils.setImageButtonEnabled(pp, true,
									pp.gyroscope, R.drawable.gyro_nor);
						}
						pp.renderView.requestRender();
					}
				});
			} else {
				pp.dialog();
			}
		}

		/**
		 * Progress is posted through the activity's handler so the TextView is updated on that
		 * handler's thread.
		 */
		@Override
		public void setLoadedSize(int size) {
			final PicPlayActivity pp = target.get();
			final int per = size;
			pp.handler.post(new Runnable() {
				@Override
				public void run() {
					// Integer percent: with the default 512000, size 256000 gives 25600000 /
					// 512000 = 50, shown as "50%". The int product size*100 wraps once size
					// exceeds about 21.4 million.
					pp.loading.setText(per * 100 / TOTAL_SIZE + "%");
				}
			});
		}

		/**
		 * Always reports the listener as active.
		 */
		@Override
		public boolean isActive() {
			return true;
		}

		/**
		 * Replaces the denominator used by setLoadedSize; a value of 0 would make that division
		 * throw.
		 */
		@Override
		public void setTotalSize(int totalSize) {
			TOTAL_SIZE = totalSize;
		}
	}

	/**
	 * Copies oldPath to newPath in 1444-byte chunks and toasts the destination path on success. A
	 * missing source or any exception, including one from opening or writing, shows the save-error
	 * toast instead.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				try {
					FileOutputStream outStream = new FileOutputStream(newPath);
					try {
						// The nested finally blocks close the output stream before the input
						// stream, even if a read or write throws.
						byte[] buffer = new byte[1444];
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread; // 字节数 文件大小
							outStream.write(buffer, 0, byteread);
						}
					} finally {
						outStream.close();
					}
				} finally {
					inStream.close();
				}
				Toast.makeText(this, getString(R.string.play_savehascomplete) + "(" + newPath + ")",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.play_saveerror), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.play_saveerror), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Lazily builds one non-cancelable progress dialog and shows it.
	 */
	private void showDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.communit_download));
		}
		progressDialog.show();
	}

	/**
	 * Download-failure alert; its only button finishes the activity. Exceptions while building or
	 * showing it are ignored.
	 */
	public void dialog() {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.notice))
					.setMessage(getString(R.string.play_downloadfailed))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.btn_true),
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
	 * Delete confirmation. The positive slot carries the cancel label and only dismisses; the
	 * negative slot carries the confirm label and deletes.
	 */
	public void creteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_surepano)).setCancelable(false)
				.setPositiveButton(getString(R.string.btn_cancle), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setNegativeButton(getString(R.string.btn_true), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Uploaded state 3, which update() writes after a server upload, means the
						// panorama exists on the server and must be deleted there first; otherwise
						// only the local binding and thumbnail are removed.
						if (pano.getUploaded() == 3) {
							new DeletePanoTask(PicPlayActivity.this).execute(pano.getPanoID());
						} else {
							// The local branch removes the binding by LocalPanoID, while
							// DeletePanoTask removes it by the server panorama ID.
							helper.getWritableDatabase();
							helper.deleteBindForPanoid(pano.getLocalPanoID());
							toast(getString(R.string.action_success));
							PanoUtils.deleteItem(pano.getThumbnail(), PicPlayActivity.this);
							finish();
						}
					}
				});
		builder.show();
	}

	/**
	 * Deletes a panorama on the server. Only on result state 1 are the local binding and thumbnail
	 * removed and the activity finished; otherwise the server message is shown, and an exception
	 * shows the no-network text.
	 */
	class DeletePanoTask extends
			NetworkWeakAsyncTask<Object, Void, Void, PicPlayActivity> {

		public DeletePanoTask(PicPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(PicPlayActivity target, Object... params) {
			String id = (String) params[0];
			try {
				IResult result = accountService.DeletePano(
						app.getAccountID(), app.getUserKey(), id);
				if (result.getRetState() == 1) {
					helper.getWritableDatabase();
					helper.deleteBindForPanoid(id);
					toast(getString(R.string.action_success));
					PanoUtils.deleteItem(pano.getThumbnail(), target);
					finish();
				} else {
					if (result.getRetState() == 0) {
					}
					// Any state other than 1 shows the server's message, including 0.
					target.toast(result.getMessage());
				}
			} catch (Exception e) {
				target.toast(getString(R.string.nonetwork));
			}
			return null;
		}

	}

	/**
	 * Sends name and public flag (params: ID, name, "1" or "0") to the server. On success saveData
	 * flips the local public state, and message 0 makes myHandler re-run checkPano.
	 */
	class SyncPanoTask extends
			NetworkWeakAsyncTask<Object, Void, Void, PicPlayActivity> {

		public SyncPanoTask(PicPlayActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(PicPlayActivity target, Object... params) {
			String panoid = (String) params[0];
			String name = (String) params[1];
			String pub = (String) params[2];
			try {
				// The fifth argument is passed as an empty string.
				IResult result = accountService.updatePanoif(app.getAccountID(),
						app.getUserKey(), panoid, name, "", pub);
				if (result.getRetState() == 1) {
					saveData(result.getData().toString());
					// checkPano touches views, so it is routed through myHandler instead of being
					// called from the task.
					myHandler.sendEmptyMessage(0);
				} else {
					if (result.getRetState() == 0) {
					}
					target.toast(result.getMessage());
				}
			} catch (Exception e) {
				toast(getString(R.string.action_failed));
			}
			return null;
		}
	}

	/**
	 * Flips the public flag without reading result: 1 becomes 0 and anything else becomes 1. The
	 * object, the database row keyed by thumbnail and a toast all follow the new value.
	 */
	private void saveData(String result) {
		try {
			ContentValues values = new ContentValues();
			if (pano.getIsPublic() == 1) {
				values.put("IsPublic", "0");
				pano.setIsPublic(0);
				toast(getString(R.string.action_successprivate));
			} else {
				values.put("IsPublic", "1");
				pano.setIsPublic(1);
				toast(getString(R.string.action_successpublic));
			}
			// The row is matched by Thumbnail, so the match depends on pano's thumbnail staying
			// unchanged.
			helper.update(values, "Thumbnail = ?",
					new String[] { pano.getThumbnail() });
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Applies the server's upload answer: reads object "o", writes the server IDs, links and
	 * Uploaded = 3 into the row, then copies them onto pano, stores the 2k image on the SD card
	 * and loads the thumbnail. JSON or other failures are only printed.
	 */
	private void update(String result) {
		try {
			// getJSONObject throws instead of returning null, so a missing "o" lands in the
			// JSONException handler.
			JSONObject jt = new JSONObject(result).getJSONObject("o");
			if (jt != null) {
				String thumbnailUrl = jt.getString("thumbnailUrl");
				String id = jt.getString("ID");
				String sn = jt.getString("PanoSN");
				String panoid = jt.getString("panoid");
				String html5Link = jt.getString("Html5Link");
				String flashLink = jt.getString("FlashLink");
				String sharePwd = jt.getString("SharePwd");
				String pano2kUrl = jt.getString("pano2kT1kUrl");
				ContentValues values = new ContentValues();
				values.put("LocalPanoID", panoid);
				values.put("PanoID", id);
				values.put("PanoSN", sn);
				values.put("ThumbnailUrl", thumbnailUrl);
				values.put("PanoPath", jt.getString("pano4kT2kUrl"));
				values.put("PanoPathSmall", pano2kUrl);
				values.put("Infourl", jt.getString("infoUrl"));
				values.put("Html5Link", html5Link);
				values.put("SharePwd", sharePwd);
				values.put("Thumbnail", thumbnailUrl);
				values.put("IsPublic", statepublic);
				values.put("Uploaded", "3");
				// The row must be matched by the old thumbnail before setThumbnail below replaces
				// it; after that the old key is gone.
				helper.update(values, "Thumbnail=?",
						new String[] { pano.getThumbnail() });
				pano.setThumbnail(thumbnailUrl);
				pano.setPanoID(id);
				pano.setPanoSN(sn);
				pano.setHtml5Link(html5Link);
				pano.setFlashLink(flashLink);
				pano.setSharePwd(sharePwd);
				pano.setUploaded(3);
				// The 2k image is saved on the SD card under the thumbnail URL.
				InputStream inpustream = PanoUtils.getImageStream(pano2kUrl);
				SDCardUtil.panoToSdcard(inpustream, thumbnailUrl);
				asyncImageLoader.loadDrawableNet2(thumbnailUrl, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops sensor updates before the activity is stopped, matching the start in onResume.
	 */
	@Override
	protected void onStop() {
		mRenderer.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		this.renderView.destroyBody();
		// Swapping to an empty layout after destroyBody removes the render view from the window
		// before the activity is torn down.
		setContentView(R.layout.null_view);
		instance = null;
		super.onDestroy();
	}

	/**
	 * Sensor updates begin before the superclass resume runs.
	 */
	@Override
	protected void onResume() {
		mRenderer.start();
		super.onResume();
	}

	/**
	 * Built with the activity, so its messages are handled on the thread that created the
	 * activity; message 0 refreshes the panorama state and other codes are ignored.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				checkPano(pano);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Render-view callback: true shows the title bar and gyroscope button and hides the signature
	 * line; false does the opposite.
	 */
	private CallBackRender call = new CallBackRender() {

		@Override
		public void execute() {
		}

		@Override
		public void execute(boolean bool) {
			if (bool) {
				relativeLayout.setVisibility(View.VISIBLE);
				gyroscope.setVisibility(View.VISIBLE);
				qianm.setVisibility(View.GONE);
			} else {
				relativeLayout.setVisibility(View.GONE);
				gyroscope.setVisibility(View.GONE);
				qianm.setVisibility(View.VISIBLE);
			}

		}

	};
	/**
	 * execute1 publishes a private panorama through SyncPanoTask, as the share button does;
	 * execute2 does nothing.
	 */
	private EditNameCallBack call2 = new EditNameCallBack() {

		@Override
		public void execute1() {
			if (pano.getIsPublic() == 0) {
				new SyncPanoTask(PicPlayActivity.this).execute(pano.getPanoID(),
						pano.getPanoName(), "1");
			}

		}

		@Override
		public void execute2() {

		}

	};

}
