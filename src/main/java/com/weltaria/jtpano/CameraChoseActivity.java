/*
 * Runs the device camera preview on a SurfaceView and saves each JPEG that takePicture returns
 * under one generated name until the chosen number of shots is reached, then builds the thumbnail
 * and the row. The camera is opened in onResume and released in onPause, while surfaceCreated and
 * surfaceDestroyed track whether the preview surface exists, so whichever of the two comes last
 * starts the preview. The taking flag lets only one picture be pending at a time. The fields
 * count, name and time carry one set's state across picture callbacks.
 */
package com.weltaria.jtpano;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltaria.android.camera.CameraSet;
import com.weltaria.jtpano.utils.ProjectLR;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 拍摄
 * Content of the "camera" tab: one fish-eye shot or four. The shots are saved as
 * JTPano/FishEyeImages/&lt;name&gt;_1.jpg .. _4.jpg, then a thumbnail JTPano/Thumbs/&lt;name&gt;.jpg and
 * a pano row in state 0 are written, and the "my" tab is shown, where the shots wait for
 * processing.
 */
public class CameraChoseActivity extends AbstractActivity implements SurfaceHolder.Callback {
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private RadioGroup shotGroup;
	private TextView shotText;
	private Button shutter;
	private Camera camera;
	/**
	 * Set between surfaceCreated and surfaceDestroyed; onResume starts the preview only while it
	 * is true, since setPreviewDisplay needs a created surface.
	 */
	private boolean surfaceReady;
	/** 1 for one shot, 0 for four: the Single column that MyActivity reads. */
	private int single = 1;
	/** Shots taken of the current pano. */
	private int count;
	/**
	 * True from the shutter press until onPictureTaken ends, so a second press cannot start
	 * another takePicture while one is pending.
	 */
	private boolean taking;
	/**
	 * Base of every file name of the current set, chosen on its first shot; time is the same
	 * moment formatted for the ShootTime column.
	 */
	private String name;
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		shotGroup = (RadioGroup) findViewById(R.id.camera_shots);
		shotText = (TextView) findViewById(R.id.camera_count);
		shutter = (Button) findViewById(R.id.camera_shutter);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		shotGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching between one and four shots restarts the count, so the next shot opens
				// a new name instead of continuing the set.
				single = checkedId == R.id.camera_single ? 1 : 0;
				count = 0;
				showCount();
			}
		});
		shutter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A press is ignored without an open camera or while a picture is pending.
				if (camera == null || taking) {
					return;
				}
				taking = true;
				camera.takePicture(null, null, jpegCallback);
			}
		});
		showCount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The camera is held only while the screen is in front; onPause gives it back.
			camera = Camera.open();
			CameraSet set = new CameraSet(camera, getWindowManager().getDefaultDisplay(), camera.getParameters());
			camera.setParameters(set.getParameter());
			// If the surface is not created yet, surfaceCreated starts the preview later instead.
			if (surfaceReady) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {
			// no camera on this device, or it is in use
			e.printStackTrace();
			camera = null;
		}
		// Cleared here as well, so a shot cut off by onPause, which released the camera, does not
		// leave the shutter blocked.
		taking = false;
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Nulled so the picture callback and the shutter see that no camera is open.
			camera = null;
		}
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera itself stays open until onPause.
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private void showCount() {
		// Passes the shots taken and the target, 1 or 4, to the format string.
		shotText.setText(getString(R.string.screen_camera_count, count, single == 1 ? 1 : 4));
	}

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera cam) {
			// Only the first shot of a set picks the name, so every shot of the set shares it; a
			// time of 12:30:05 becomes 12-30-05 in the name, and the space between date and time
			// becomes an underscore.
			if (count == 0) {
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
				name = "Photo_" + time.replace(" ", "_").replace(":", "-");
			}
			// Counted before writing, so shots are numbered from 1; a failed write takes the
			// number back and the next shot reuses it.
			count++;
			try {
				FileOutputStream out = new FileOutputStream(getRoot() + "/FishEyeImages/" + name + "_" + count + ".jpg");
				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				toast(getString(R.string.action_failed));
				count--;
			}
			// The set is complete at 1 or 4 shots: the pano is saved and the count reset for the
			// next set.
			if (count == (single == 1 ? 1 : 4)) {
				savePano();
				count = 0;
			}
			showCount();
			// the preview stops after each picture
			if (camera != null) {
				camera.startPreview();
			}
			// Cleared last, after the preview restarted, so the next press finds a running
			// preview.
			taking = false;
		}
	};

	private String getRoot() {
		return Environment.getExternalStorageDirectory().toString() + "/JTPano";
	}

	/**
	 * Writes the thumbnail and the state 0 row, then shows the "my" tab.
	 */
	private void savePano() {
		// The thumbnail shares the set's name, and the first shot is its source.
		String thumbnail = getRoot() + "/Thumbs/" + name + ".jpg";
		String first = getRoot() + "/FishEyeImages/" + name + "_1.jpg";
		try {
			Bitmap bmp;
			if (single == 1) {
				// a one-shot picture is expanded to a 2:1 panorama first
				bmp = new ProjectLR().ExpandSingleFisheye(first);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(first, options);
				// Sampling brings the long side near 512: a 2048 px side gives 4, and a side under
				// 512 gives 0, which BitmapFactory handles as 1.
				options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 512;
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(first, options);
			}
			// Width fixed at 512 with the aspect kept, e.g. a 4000x2000 image becomes 512x256.
			Bitmap small = Bitmap.createScaledBitmap(bmp, 512, 512 * bmp.getHeight() / bmp.getWidth(), true);
			FileOutputStream out = new FileOutputStream(thumbnail);
			small.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			small.recycle();
			bmp.recycle();
		} catch (Exception e) {
			// a picture that does not decode leaves the row without a thumbnail image
			e.printStackTrace();
		}
		SharedPreferences sp = getSharedPreferences("com.weltaria.jtpano", MODE_PRIVATE);
		// A running number in the prefs names the panos; it is stored back only after the row is
		// inserted.
		int number = sp.getInt("pano", 0) + 1;
		// PanoPath and PanoPathSmall point at the same name under Images instead of Thumbs.
		String panopath = thumbnail.replace("Thumbs", "Images");
		ContentValues values = new ContentValues();
		values.put("PanoName", getString(R.string.pano) + number);
		values.put("Thumbnail", thumbnail);
		values.put("PanoPath", panopath);
		values.put("PanoPathSmall", panopath);
		values.put("ShootTime", time);
		values.put("AccountID", app.getAccountID());
		values.put("Guid", UUID.randomUUID().toString());
		values.put("Single", single);
		values.put("VideoType", "0");
		values.put("GisX", app.getLat());
		values.put("GisY", app.getLng());
		// Taken from the prefs, 0 when never set.
		values.put("IsPublic", sp.getInt("IsPublic", 0));
		// Uploaded 0: fish-eye shots waiting to be sent for stitching
		values.put("Uploaded", 0);
		helper.getWritableDatabase();
		helper.insert(values);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("pano", number);
		ed.commit();
		app.setCamera(true);
		// The broadcast action is MainTab's class name, and the id extra names the tab to show.
		Intent intent = new Intent(MainTab.class.getName());
		intent.putExtra("id", "my");
		sendBroadcast(intent);
	}
}
