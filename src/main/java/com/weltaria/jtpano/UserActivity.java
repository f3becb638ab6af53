/*
 * Shows the signed-in user's profile screen, with nickname, panorama, tour and view counts and a
 * round avatar, and lets the user replace the avatar with a picked image. Each resume re-inflates
 * the layout, fills it from the shared app state, and, when the stored auto-login flag is set and
 * the app is online, logs in again on a LoginTask. A successful login stores the parsed account in
 * the app and posts message 1, so the handler reruns init. The avatar lives in one JPEG file: when
 * the file is absent, a worker thread downloads the app's photo URL into it and posts message 0,
 * so the handler decodes, rounds and shows it. A picked image overwrites the same file, and
 * PhotoTask then uploads it.
 */
package com.weltaria.jtpano;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.more.AboutPanoActivity;
import com.weltaria.jtpano.my.LikePanoActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.FormFile;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.weltaria.jtpano.utils.PanoUtils;
import com.weltaria.jtpano.view.CircularImage;
import com.weltaria.jtpano.zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 用户
 *
 */
public class UserActivity extends AbstractActivity {
	private TextView username;
	/**
	 * Decoded avatar kept across resumes so init decodes the file only once; it is set back to
	 * null before a download starts.
	 */
	private Bitmap bitmap = null;
	private CircularImage userImage;
	private TextView ckickac, chickkonw, panoCount, tourCount, viewCount,
	        likepano;
	private AccountService accountService = new AccountService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The layout is inflated on every resume, so the views and listeners are looked up and
		// bound again each time; init must come after these lookups because it uses every one of
		// them.
		setContentView(R.layout.user);
		username = (TextView) findViewById(R.id.title11);
		userImage = (CircularImage) findViewById(R.id.psimg);
		ckickac = (TextView) findViewById(R.id.chickac);
		chickkonw = (TextView) findViewById(R.id.chickknow);
		panoCount = (TextView) findViewById(R.id.thetext1);
		tourCount = (TextView) findViewById(R.id.thetext2);
		viewCount = (TextView) findViewById(R.id.thetext3);
		likepano = (TextView) findViewById(R.id.likepano);
		super.onResume();
		init();
		checkOnline();
	}

	/**
	 * Missing keys fall back to type 0 and empty strings, but the task starts only when "auto" is
	 * stored as true and the app reports itself online.
	 */
	private void checkOnline() {
		SharedPreferences sp = this.getSharedPreferences(
		        "com.weltaria.jtpano", MODE_PRIVATE);
		boolean auto = sp.getBoolean("auto", false);
		int accounttype = sp.getInt("accounttype", 0);
		String account = sp.getString("account", "");
		String password = sp.getString("password", "");
		String userid = sp.getString("userid", "");
		if (auto && app.isOnline()) {
			new LoginTask(UserActivity.this).execute(accounttype, account,
			        password, userid);
		}
	}

	private void init() {
		username.setText(app.getNickName());
		panoCount.setText(String.valueOf(app.getPanoCount()));
		tourCount.setText(String.valueOf(app.getTourCount()));
		viewCount.setText(String.valueOf(app.getViewCount()));
		if (app.getCameraLensList() != null
		        && app.getCameraLensList().equals("1")) {
			ckickac.setVisibility(View.GONE);
			chickkonw.setVisibility(View.GONE);
			likepano.setBackgroundResource(R.drawable.more1);
			likepano.setPadding(20, 0, 20, 0);
		}
		// With the file present, the cached bitmap is shown, or the file is decoded first if
		// nothing is cached; without it, the download thread fills the file and message 0 shows
		// the result later.
		if (this.avatarFile.exists()) {
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(this.avatarFile.getAbsolutePath());
				userImage.setImageBitmap(bitmap);
			} else {
				userImage.setImageBitmap(bitmap);
			}
		} else {
			bitmap = null;
			new Thread(runnable).start();
		}
		ckickac.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(UserActivity.this, CaptureActivity.class);
				startActivity(i);
			}
		});

		chickkonw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(UserActivity.this,
				        AboutPanoActivity.class);
				i.putExtra("type", "gyjt");
				startActivity(i);
			}
		});

		likepano.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent t = new Intent(UserActivity.this, LikePanoActivity.class);
				startActivity(t);
			}
		});

		// The chosen image comes back in onActivityResult under request code 1.
		userImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Created on the main thread, so both messages update views there. Message 0 follows a
	 * download attempt and message 1 follows a successful login. Any exception while decoding or
	 * rounding is dropped, leaving the avatar view as it was.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					if (avatarFile.exists()) {
						bitmap = BitmapFactory.decodeFile(avatarFile
						        .getAbsolutePath());
						bitmap = PanoUtils.toRoundBitmap(bitmap);
						userImage.setBackgroundDrawable(new BitmapDrawable(
						        bitmap));
					}
				} catch (Exception e) {
				}

				break;
			case 1:
				init();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * One avatar path, JTPano/image.jpg under the external storage root, shared by init, the
	 * download, the picker result and the upload.
	 */
	private File avatarFile = new File(Environment.getExternalStorageDirectory()
	        .toString(), "/JTPano/image.jpg");

	/**
	 * The picture reaches callers through avatarFile, not the return value: after a successful
	 * write the local bitmap is recycled and set to null, so null comes back then too, and the
	 * runnable ignores the result.
	 */
	private Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			InputStream in = null;
			try {
				in = myFileUrl.openStream();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Nothing that is not a picture is written as the avatar.
			if (bitmap == null) {
				return null;
			}
			// An exception here, such as a missing directory, is caught below, and nothing is
			// written.
			OutputStream fOut = new FileOutputStream(avatarFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			bitmap.recycle();
			bitmap = null;
			fOut.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Runs off the main thread and posts message 0 whether or not the download worked; the handler
	 * checks that the file exists before using it.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			getHttpBitmap(app.getPhoto());
			myHandler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap picked = BitmapFactory.decodeStream(getContentResolver()
				        .openInputStream(data.getData()));
				// A picked item that is not a picture leaves the kept avatar as it was.
				if (picked == null) {
					return;
				}
				bitmap = picked;
				// The file must be written before PhotoTask starts, because the task uploads from
				// avatarFile rather than from the bitmap.
				OutputStream fOut = new FileOutputStream(avatarFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.close();
				new PhotoTask(UserActivity.this).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads avatarFile as form field "file" with type image/jpeg, together with the account id
	 * and user key. Any state other than 1 shows the server's message, and an exception shows the
	 * no-network string.
	 */
	class PhotoTask extends
	        NetworkWeakAsyncTask<Object, Void, Void, UserActivity> {
		public PhotoTask(UserActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(UserActivity target, Object... params) {
			try {
				IResult result = accountService.updatePhoto(new FormFile(avatarFile,
				        "file", "image/jpeg"), app.getAccountID(), app.getUserKey());
				if (result.getRetState() != 1) {
					target.toast(result.getMessage());
				}
			} catch (Exception e) {
				target.toast(getString(R.string.nonetwork));
			}
			return null;
		}
	}

	/**
	 * Parameters must arrive in the order type, account, password, userid, as checkOnline passes
	 * them, or the casts below fail. Only a return state of 1 parses the data as JSON into
	 * TestGson. Exceptions are dropped, so a failed login leaves the screen as it is.
	 */
	class LoginTask extends
	        NetworkWeakAsyncTask<Object, Void, Void, UserActivity> {
		public LoginTask(UserActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(UserActivity target, Object... params) {

			int type = (Integer) params[0];
			String email = (String) params[1];
			String password = (String) params[2];
			String userid = (String) params[3];
			try {
				IResult result = accountService.AllLogin(type, email, password,
				        userid, "", "");
				if (result.getRetState() == 1) {
					Gson gson = new Gson();
					TestGson test = gson.fromJson(result.getData().toString(),
					        TestGson.class);
					// A reply without the account leaves the account the app holds.
					if (test != null) {
						app.setGs(test);
						myHandler.sendEmptyMessage(1);
					}
				}
			} catch (Exception e) {
			}

			return null;
		}

	}

}
