/*
 * Shows the details of one panorama passed in as the intent extra "pano": its name, shoot time,
 * view and like counts, description, thumbnail, and the avatars of up to seven users who liked it.
 * onCreate binds the views, fills the text through setInfo, loads the thumbnail, wires the buttons
 * and starts GetTxTask. The background tasks parse Gson JSON into the shared pano and Users
 * fields, then post to editHandler. The handler runs setInfo (message 0) or ViewUsers (message 1)
 * on the UI thread. Helpers also copy the panorama file into the camera folder and ask the media
 * scanner to index it.
 */
package com.weltaria.jtpano.my;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.jtpano.AbstractActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.LikeUsers;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.play.PicPlayActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.AsyncImage;
import com.weltaria.jtpano.utils.AsyncImageLoader;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.weltaria.jtpano.utils.SDCardUtil;
import com.weltaria.jtpano.view.CircularImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/***
 * 全景详情
 * 
 */
public class EditName2Activity extends AbstractActivity {

	private ImageButton left;
	private Button right;
	private ImageView image;
	private TextView name;
	private TextView dizhi;
	private TextView time;
	private TextView viewcount; // 查看次数
	private TextView zcount; // 赞次数
	private PanoNet pano;
	private List<LikeUsers> Users;
	private CircularImage tx1;
	private CircularImage tx2;
	private CircularImage tx3;
	private CircularImage tx4;
	private CircularImage tx5;
	private CircularImage tx6;
	private CircularImage tx7;

	private AsyncImageLoader asyncImageLoader;
	private AccountService accountService = new AccountService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name2);
		left = (ImageButton) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		image = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		dizhi = (TextView) findViewById(R.id.dizhi);
		time = (TextView) findViewById(R.id.time);
		zcount = (TextView) findViewById(R.id.zcount);
		tx1 = (CircularImage) findViewById(R.id.tou1);
		tx2 = (CircularImage) findViewById(R.id.tou2);
		tx3 = (CircularImage) findViewById(R.id.tou3);
		tx4 = (CircularImage) findViewById(R.id.tou4);
		tx5 = (CircularImage) findViewById(R.id.tou5);
		tx6 = (CircularImage) findViewById(R.id.tou6);
		tx7 = (CircularImage) findViewById(R.id.tou7);
		viewcount = (TextView) findViewById(R.id.viewcount);
		asyncImageLoader = new AsyncImageLoader(this);

		// The rest of onCreate depends on this extra being present, since setInfo and GetTxTask
		// both read pano immediately.
		pano = (PanoNet) getIntent().getSerializableExtra("pano");

		setInfo();

		// The drawable returned by loadDrawableNet becomes the background right away; the callback
		// later sets the foreground image once the network load finishes.
		image.setBackgroundDrawable(asyncImageLoader.loadDrawableNet(
				pano.getThumbnail(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						image.setImageDrawable(imageDrawable);
					}
				}));

		left.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Copies the panorama's HTML5 link to the clipboard so it can be shared.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				copy(EditName2Activity.this, pano.getHtml5Link());
			}
		});

		right.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				// The button text uses the userbutton colour while focused and turns black again
				// when focus leaves.
				if (hasFocus) {
					right.setTextColor(ColorStateList
							.valueOf(getResources().getColor(R.color.userbutton)));
				} else {
					right.setTextColor(ColorStateList
							.valueOf(getResources().getColor(R.color.black)));
				}
			}
		});

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the player in network mode (local=false) and finishes this screen, so
				// going back skips the details page.
				Intent i = new Intent(EditName2Activity.this,
						PicPlayActivity.class);
				i.putExtra("pano", pano);
				i.putExtra("local", false);
				startActivity(i);
				finish();
			}
		});

		// Started after setInfo because the task reads pano.getPanoID() to request the avatars of
		// users who liked it.
		new GetTxTask(this).execute();
	}

	/**
	 * 复制文本到剪贴板
	 * 
	 * @param context
	 *            上下文
	 * @param content
	 *            要复制的文本
	 */
	public void copy(Context context, String content) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is trimmed before copying, and content must be non-null or trim() throws before
		// the toast appears.
		cmb.setText(content.trim());

		Toast.makeText(context, context.getString(R.string.copy_success),
				Toast.LENGTH_SHORT).show();
	}


	/**
	 * Fetches fresh panorama info for the id given as params[0] and hands the JSON to savePano
	 * when the service reports state 1. Otherwise it toasts the server message. Any exception is
	 * swallowed, so a failed request leaves the screen unchanged.
	 */
	class GetPanoInfoTask extends NetworkWeakAsyncTask<Object, Void, Void, EditName2Activity> {

		public GetPanoInfoTask(EditName2Activity target) {
			super(target);
		}

		@Override 
		protected Void doTask(EditName2Activity target, Object... params) {

			final String id = (String) params[0];

			try {
				IResult result = accountService.GetPanoInfo(
	    				       app.getAccountID(),
	    				       app.getUserKey(),
	    				       id);
	    	
	    	   if (result.getRetState() == 1){

				      savePano(result.getJsonArray().toString());
				
	    	   } else {
					target.toast(result.getMessage());
	    	   }
			} catch (Exception e) {
				// 不处理异常
			}
  	
    	  return null;
		}
	}

	/**
	 * Runs on the UI thread via message 1. Slot i shows avatar view i+1 and loads its photo
	 * asynchronously; the switch has no case beyond 6, so users after the seventh are not shown.
	 */
	private void ViewUsers() {

		for (int i = 0; i < Users.size(); i++) {
			switch (i) {
			case 0:
				tx1.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(0).getPhoto(),
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
											String imageUrl) {
								tx1.setImageDrawable(imageDrawable);
							}
						});
				break;
			case 1:
				tx2.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(1).getPhoto(),
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
											String imageUrl) {
								tx2.setImageDrawable(imageDrawable);
							}
						});
				break;
			case 2:
				tx3.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(2).getPhoto(),
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
											String imageUrl) {
								tx3.setImageDrawable(imageDrawable);
							}
						});
				break;
			case 3:
				tx4.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(3).getPhoto(),
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
											String imageUrl) {
								tx4.setImageDrawable(imageDrawable);
							}
						});
				break;
			case 4:
				tx5.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(4).getPhoto(),
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
											String imageUrl) {
								tx5.setImageDrawable(imageDrawable);
							}
						});
				break;
			case 5:
				tx6.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(5).getPhoto(),
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
											String imageUrl) {
								tx6.setImageDrawable(imageDrawable);
							}
						});
				break;
			case 6:
				tx7.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Visit count is turned into text by string concatenation, and the like count is formatted
	 * through the edit_count resource. A null detail falls back to the tour_panodeail placeholder
	 * text.
	 */
	private void setInfo() {
		name.setText(pano.getPanoName());
		time.setText(pano.getShootTime());
		viewcount.setText(pano.getVisitCount() + "");
		zcount.setText(getString(R.string.edit_count, pano.getLikeCount()));
		if (pano.getPanoDetail() == null) {
			dizhi.setText(R.string.tour_panodeail);
		} else {
			dizhi.setText(pano.getPanoDetail());
		}
	}

	/**
	 * Called from a worker thread, so it only replaces the pano field and posts message 0. The
	 * views are then updated on the UI thread through editHandler instead of being touched
	 * directly.
	 */
	private void savePano(String jsonData) {
		Gson gson = new Gson();
		pano = gson.fromJson(jsonData, PanoNet.class);
		// 更新UI
		editHandler.sendEmptyMessage(0);
	}

	/**
	 * Created as a field without an explicit Looper, so it is bound to the thread that builds the
	 * activity, which is the UI thread. This is why background tasks route their view updates
	 * through it.
	 */
	private Handler editHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setInfo();
				break;
			case 1:
				ViewUsers();
				break;
			}
		}
	};



	/**
	 * 本地化操作
	 */
	private void CopeToLocal(PanoNet pano) {

	 	String url;
		String where; 
				// 首先获取名称
		if (pano.getPanoPath().indexOf("http")==-1) {
			url = pano.getPanoPath();
		} else {
			url = SDCardUtil.getImageName2(pano.getThumbnail());
		}
			
		// The target swaps the app folder for the camera folder: "/sdcard/JTPano/Images/a.jpg"
		// becomes "/sdcard/DCIM/Camera/a.jpg", or "/sdcard/Camera/a.jpg" on the M9 model.
		if(Build.MODEL.equals("M9")){
			 where = url.replace("/JTPano/Images/", "/Camera/");
		}else{
			 where = url.replace("/JTPano/Images/", "/DCIM/Camera/");
		}
		// 复制
		copyFile(url, where);
		// Broadcasting a scan of the new file lets the gallery index it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(where));
		intent.setData(uri);
		sendBroadcast(intent);
	}

	public void copyFile(String oldPath, String newPath) {

		try {

			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A missing source file yields the save-error toast without creating the destination.
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				// Copies in 1444-byte chunks, writing only byteread bytes each pass so the last
				// partial chunk is not padded.
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				// Success toast appends the destination path, for example "(…/DCIM/Camera/a.jpg)".
				Toast.makeText(this,
						getString(R.string.play_savehascomplete) + "("
								+ newPath + ")", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.play_saveerror),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any I/O failure, including an unwritable destination, ends in the same save-error
			// toast.
			Toast.makeText(this, getString(R.string.play_saveerror),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * Requests the list of users who liked this panorama and passes the JSON to getTX when the
	 * service reports state 1. Any other state leaves the avatar row hidden.
	 */
	class GetTxTask extends NetworkWeakAsyncTask<Object, Void, Void, EditName2Activity> {

		public GetTxTask(EditName2Activity target) {
			super(target);
		}

		@Override
		protected Void doTask(EditName2Activity target, Object... params) {

			IResult result = accountService.getUserTx(
					app.getAccountID(),
					app.getUserKey(),
					pano.getPanoID());
			
			if (result.getRetState() == 1){
      			 getTX(result.getJsonArray());
      	   }

			return null;
		}
	}

	/**
	 * Runs on the worker thread: builds a fresh Users list from the parsed entries in order, then
	 * posts message 1 so ViewUsers renders them on the UI thread.
	 */
	public void getTX(String jsonData) {
		Users = new ArrayList<LikeUsers>();
		Gson gson = new Gson();
		List<LikeUsers> list = gson.fromJson(jsonData,
						new TypeToken<List<LikeUsers>>() {
						}.getType());
		for (int i = 0; i < list.size(); i++) {
			Users.add(list.get(i));
		}
		editHandler.sendEmptyMessage(1);
	}
}
