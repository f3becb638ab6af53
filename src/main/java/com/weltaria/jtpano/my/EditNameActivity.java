/*
 * Shows one panorama's details for editing and lets the user save a new title and description,
 * copy its web link, or save its image to the camera folder. onCreate fills the views from the
 * PanoNet passed in the intent, wires the buttons and starts GetTxTask. That task's result flows
 * through getTX and the handler into ViewUsers on the main thread, which shows up to seven
 * avatars. Saving writes the edits to the local table through update, after first sending them to
 * the server with EditPanoTask when the thumbnail is a web address. Saving the image copies an
 * existing local file, or first downloads it with DownloadFileAsync into the shared oldfile.
 */
package com.weltaria.jtpano.my;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.weltaria.jtpano.utils.PanoUtils;
import com.weltaria.jtpano.utils.SDCardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class EditNameActivity extends AbstractActivity {

	private ImageButton left, right;
	private ImageView image, tx1, tx2, tx3, tx4, tx5, tx6, tx7;
	private TextView name2, time, likecount, viewcount;
	private EditText name, dizhi;
	private Button save;
	private AccountService accountService = new AccountService();
	private AsyncImageLoader asyncImageLoader;
	private PopupWindow popupWindow;
	/**
	 * Filled by getTX on the background thread and read only by ViewUsers, which runs after the
	 * handler message that getTX sends once the list is complete.
	 */
	private List<LikeUsers> Users;
	private PanoNet pano;
	/**
	 * Source file for saving the image; execute2 sets it before DownloadFileAsync writes into it,
	 * so both must agree on the same path.
	 */
	private File oldfile;

	private ProgressDialog mProgressDialog;
	private static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Handed to PanoUtils.makePopup: execute2 saves the image to the camera folder, execute1
	 * copies the web link to the clipboard.
	 */
	private EditNameCallBack call = new EditNameCallBack() {
		@Override
		public void execute2() {
			String url2;
			// A pano path without http is already a local file; otherwise the local copy is looked
			// up by a name derived from the thumbnail.
			if (pano.getPanoPath().indexOf("http") == -1) {
				url2 = pano.getPanoPath();
			} else {
				url2 = SDCardUtil.getImageName2(pano.getThumbnail());
			}
			oldfile = new File(url2);
			// Without a local file the image is downloaded first, and DownloadFileAsync calls
			// CopeToLocal itself when it finishes.
			if (oldfile.exists()) {
				CopeToLocal(pano);
			} else {
				new DownloadFileAsync().execute();
			}
			popupWindow.dismiss();
		}

		@Override
		public void execute1() {
			copy(EditNameActivity.this, pano.getHtml5Link());
			popupWindow.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name);

		left = (ImageButton) this.findViewById(R.id.left);
		right = (ImageButton) this.findViewById(R.id.right);
		image = (ImageView) findViewById(R.id.image);
		save = (Button) findViewById(R.id.save);
		name = (EditText) findViewById(R.id.name);
		name2 = (TextView) findViewById(R.id.name2);
		dizhi = (EditText) findViewById(R.id.dizhi);
		time = (TextView) findViewById(R.id.time);
		likecount = (TextView) findViewById(R.id.zcount);
		viewcount = (TextView) findViewById(R.id.viewcount);
		tx1 = (ImageView) findViewById(R.id.tou1);
		tx2 = (ImageView) findViewById(R.id.tou2);
		tx3 = (ImageView) findViewById(R.id.tou3);
		tx4 = (ImageView) findViewById(R.id.tou4);
		tx5 = (ImageView) findViewById(R.id.tou5);
		tx6 = (ImageView) findViewById(R.id.tou6);
		tx7 = (ImageView) findViewById(R.id.tou7);

		asyncImageLoader = new AsyncImageLoader(EditNameActivity.this);
		pano = (PanoNet) getIntent().getSerializableExtra("pano");

		getName();

		image.setBackgroundDrawable(asyncImageLoader.loadDrawableNet(pano.getThumbnail(), new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				image.setImageDrawable(imageDrawable);
			}
		}));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditNameActivity.this.finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built on the first tap and reused on later taps.
				if (popupWindow == null) {
					popupWindow = PanoUtils.makePopup(EditNameActivity.this, call);
					// A pano that was never uploaded has no link yet, so there is nothing to copy.
					if (pano.getHtml5Link() == null) {
						popupWindow.getContentView().findViewById(R.id.popup_copy).setVisibility(View.GONE);
					}
				}
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT | Gravity.TOP, PanoUtils.dip2px(getApplication(), 10), PanoUtils.dip2px(
						getApplication(), 60));

			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A thumbnail without http marks a pano that exists only locally, so only the
				// database row changes; otherwise the server is updated first and update records
				// the outcome.
				if (pano.getThumbnail().indexOf("http") == -1) {
					update(0);
				} else {
					new EditPanoTask(EditNameActivity.this).execute(name.getText().toString(), dizhi.getText().toString(), pano.getIsPublic() + "");
				}
			}
		});
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the last character is removed, but setText fires this watcher again, so a
				// longer paste is trimmed one character per call until 20 remain, e.g. 23 goes to
				// 22, 21, then 20.
				if (s.length() > 20) {
					toast(getString(R.string.edit_biaotic));
					name.setText(s.subSequence(0, s.length() - 1));
					name.setSelection(name.getText().length());
				}
			}
		});
		dizhi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same trimming as the title, with a limit of 200 characters.
				if (s.length() > 200) {
					toast(getString(R.string.edit_descc));
					dizhi.setText(s.subSequence(0, s.length() - 1));
					dizhi.setSelection(dizhi.getText().length());
				}
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(EditNameActivity.this, PicPlayActivity.class);
				i.putExtra("pano", pano);
				startActivity(i);
				finish();
			}
		});
		new GetTxTask(this).execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Built on the first showDialog call for this id; mProgressDialog must exist before
		// onProgressUpdate sets progress on it.
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.my_download));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			dialog = null;
		}
		return dialog;
	}

	private void getName() {
		likecount.setText(getString(R.string.edit_count, pano.getLikeCount()));
		viewcount.setText(pano.getVisitCount() + "");
		name.setText(pano.getPanoName());
		name2.setText(pano.getPanoName());
		time.setText(pano.getShootTime());
		// A detail stored as the text null counts as absent and leaves the field empty.
		if (pano.getPanoDetail() != null && !pano.getPanoDetail().equals("null")) {
			dizhi.setText(pano.getPanoDetail());
		}
	}

	private void CopeToLocal(PanoNet pano) {
		String url2;
		if (pano.getPanoPath().indexOf("http") == -1) {
			url2 = pano.getPanoPath();
		} else {
			url2 = SDCardUtil.getImageName2(pano.getThumbnail());
		}
		String path2;
		// The copy keeps the file name and swaps the /JTPano/Images/ folder for a camera folder:
		// /Camera/ when the device model is M9, /DCIM/Camera/ elsewhere.
		if (Build.MODEL.equals("M9")) {
			path2 = url2.replace("/JTPano/Images/", "/Camera/");
		} else {
			path2 = url2.replace("/JTPano/Images/", "/DCIM/Camera/");
		}

		copyFile(url2, path2);

		// The media scanner broadcast makes the new file show up in gallery apps.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(path2));
		intent.setData(uri);
		this.sendBroadcast(intent);

	}

	/**
	 * Copies in 1444-byte chunks and toasts the outcome: the target path on success, a save error
	 * if the source is missing, and a download-failure message on any exception.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				Toast.makeText(this, getString(R.string.play_savehascomplete) + "(" + newPath + ")", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.play_saveerror), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.play_downloadfailed), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Loads the user list for this pano; only a result state of 1 leads to getTX.
	 */
	class GetTxTask extends NetworkWeakAsyncTask<Object, Void, Void, EditNameActivity> {

		public GetTxTask(EditNameActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(EditNameActivity target, Object... params) {
			IResult result = accountService.getUserTx(app.getAccountID(), app.getUserKey(), pano.getPanoID());
			if (result.getRetState() == 1) {
				getTX(result.getJsonArray());

			}
			return null;
		}
	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and runs
	 * ViewUsers there, where views may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				ViewUsers();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows one avatar slot per user in list order, up to seven; the seventh slot is made visible
	 * without a photo being loaded, and users past the seventh are ignored.
	 */
	private void ViewUsers() {
		for (int i = 0; i < Users.size(); i++) {
			switch (i) {
			case 0:
				tx1.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(0).getPhoto(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						tx1.setImageDrawable(imageDrawable);
					}
				});
				break;
			case 1:
				tx2.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(1).getPhoto(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						tx2.setImageDrawable(imageDrawable);
					}
				});
				break;
			case 2:
				tx3.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(2).getPhoto(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						tx3.setImageDrawable(imageDrawable);
					}
				});
				break;
			case 3:
				tx4.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(3).getPhoto(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						tx4.setImageDrawable(imageDrawable);
					}
				});
				break;
			case 4:
				tx5.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(4).getPhoto(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						tx5.setImageDrawable(imageDrawable);
					}
				});
				break;
			case 5:
				tx6.setVisibility(View.VISIBLE);
				new AsyncImage().loadDrawableNet2(Users.get(5).getPhoto(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						tx6.setImageDrawable(imageDrawable);
					}
				});
				break;
			case 6:
				tx7.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Uses the older text ClipboardManager; the link is trimmed before it becomes the clipboard
	 * text.
	 */
	public void copy(Context context, String content) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
		Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Users is rebuilt from scratch on each call; if the JSON parses to null the list stays empty
	 * and ViewUsers, still triggered, shows no avatars.
	 */
	public void getTX(String jsonData) {
		Users = new ArrayList<LikeUsers>();
		Gson gson = new Gson();
		List<LikeUsers> son = gson.fromJson(jsonData, new TypeToken<List<LikeUsers>>() {
		}.getType());
		if (son != null) {
			for (int i = 0; i < son.size(); i++) {
				Users.add(son.get(i));
			}
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * An up of 0 leaves the Uploaded column untouched; EditPanoTask passes 3 after a server
	 * success and 4 after a failure or exception. The row is matched by thumbnail, and the
	 * activity closes afterwards.
	 */
	private void update(int up) {
		ContentValues values = new ContentValues();
		values.put("PanoName", name.getText().toString());
		values.put("PanoDetail", dizhi.getText().toString());
		if (up != 0) {
			values.put("Uploaded", up);
		}
		helper.update(values, "Thumbnail=?", new String[] { pano.getThumbnail() });
		finish();
	}

	/**
	 * The params are the title, description and public flag, all as strings, in that order.
	 */
	class EditPanoTask extends NetworkWeakAsyncTask<Object, Void, Void, EditNameActivity> {

		public EditPanoTask(EditNameActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(EditNameActivity target, Object... params) {
			String name = (String) params[0];
			String desc = (String) params[1];
			String ispub = (String) params[2];
			try {
				IResult result = accountService.updatePanoif(app.getAccountID(), app.getUserKey(), pano.getPanoID(), name, desc, ispub);
				if (result.getRetState() == 1) {
					update(3);
				} else {
					update(4);
				}
			} catch (Exception e) {
				update(4);
			}

			return null;
		}
	}

	/**
	 * Downloads the small pano image into oldfile behind a horizontal progress dialog, then hands
	 * the file to CopeToLocal.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {

				URL u = new URL(pano.getPanoPathSmall());
				URLConnection c = u.openConnection();
				// Connecting and each read are each limited to five seconds.
				c.setConnectTimeout(5 * 1000);
				c.setReadTimeout(5 * 1000);
				c.setDoInput(true);
				c.connect();
				int lenghtOfFile = c.getContentLength();

				FileOutputStream f = new FileOutputStream(oldfile);
				InputStream in = c.getInputStream();
				byte[] buffer = new byte[1024];
				long total = 0;

				int len1 = 0;
				while ((len1 = in.read(buffer)) > 0) {
					total += len1;
					// total is a long, so total * 100 stays in range. For example, 512000 of
					// 1024000 bytes gives 50. Without a length (-1) no progress is shown.
					if (lenghtOfFile > 0) {
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}
					f.write(buffer, 0, len1);
				}
				f.close();
				in.close();
			} catch (Exception e) {
				// The part written is deleted. onPostExecute still runs, copyFile then reports the
				// missing source, and a later save downloads the file again.
				oldfile.delete();
				Log.d("mwh", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			CopeToLocal(pano);
		}
	}

}
