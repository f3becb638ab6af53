/*
 * Opens the camera on resume and releases it on pause, and starts its preview on the surface as
 * soon as both the camera and the surface exist, whichever comes second. Each preview frame is
 * decoded as a QR code, and the first text found sets sending and goes to ActivateTask, which
 * sends it with the account's id and key. On success the task stores the returned lens types and
 * lens code in the application object, saves the account, shows a toast and finishes, leaving
 * sending set so no later frame is decoded. On refusal or failure it shows the message and clears
 * sending, so scanning goes on.
 */
package com.weltaria.jtpano.zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weltaria.jtpano.AbstractActivity;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.CodeLens;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描激活镜头
 * Scans the lens QR code from the camera preview and activates the lens with its text. A refused
 * code is shown and scanning goes on.
 */
public class CaptureActivity extends AbstractActivity implements SurfaceHolder.Callback {
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private Button back;
	private Camera camera;
	private boolean surfaceReady;
	/** True while a code is being sent; frames are not decoded meanwhile. */
	private boolean sending;
	private AccountService accountService = new AccountService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		back = (Button) findViewById(R.id.capture_back);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewCallback(previewCallback);
			// If the surface already exists, surfaceCreated ran before the camera was opened, so
			// the preview has to start here; otherwise surfaceCreated starts it.
			if (surfaceReady) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {
			// no camera on this device, or it is in use
			e.printStackTrace();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame is handed to the
			// callback for a camera that has been released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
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
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera cam) {
			if (sending) {
				return;
			}
			try {
				Camera.Size size = cam.getParameters().getPreviewSize();
				// Only the first width × height bytes are read, which is the luminance plane at
				// the start of a preview frame, and the whole frame is used as the crop.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
						size.width, size.height, 0, 0, size.width, size.height, false);
				Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
				// Set before the task starts, so frames that arrive while it runs return at once.
				sending = true;
				new ActivateTask(CaptureActivity.this).execute(result.getText());
			} catch (Exception e) {
				// no code in this frame
			}
		}
	};

	class ActivateTask extends
			NetworkWeakAsyncTask<String, Void, Void, CaptureActivity> {
		public ActivateTask(CaptureActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(CaptureActivity target, Object... params) {
			String code = (String) params[0];
			try {
				IResult result = accountService.activate(code, app.getAccountID(), app.getUserKey());
				if (result.getRetState() == 1) {
					TestGson gs = new Gson().fromJson(result.getData().toString(), TestGson.class);
					// the lens types come joined with ","
					List<CodeLens> list = new ArrayList<CodeLens>();
					// A value of "1" gives one lens; "1,3" gives two lenses, of types "1" and "3".
					String[] types = gs.getCameraLensList().split(",");
					for (int i = 0; i < types.length; i++) {
						CodeLens lens = new CodeLens();
						lens.setLensType(types[i]);
						list.add(lens);
					}
					app.setCameraLensList(list);
					app.setHasLensCode(true);
					app.setLensCode(gs.getLensCode());
					target.saveAccount(true);
					target.toast(getString(R.string.screen_capture_success));
					finish();
					return null;
				}
				target.toast(result.getMessage());
			} catch (Exception e) {
				target.toast(getString(R.string.nonetwork));
			}
			// Reached only after a refusal or an error, and it lets the next frame be decoded
			// again.
			sending = false;
			return null;
		}
	}
}
