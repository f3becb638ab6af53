/*
 * Shows a full-screen, swipeable help guide of five images read from assets, choosing the image
 * set by locale. onCreate removes the title bar and goes full screen, then initView decodes the
 * images, sizes the page indicator from the ScrollLayout's child count and the screen width, and
 * links the indicator to the scroller. Tapping the button or the last image opens MainTab and
 * finishes. onDestroy recycles the five decoded bitmaps.
 */
package com.weltaria.jtpano.more;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.weltaria.jtpano.MainTab;
import com.weltaria.jtpano.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 帮助view
 */
public class HelpActivity extends Activity {
	/**
	 * Holds the most recently created instance, set in onCreate; getInstance returns null until
	 * one has been created.
	 */
	private static HelpActivity objSingleton;

	public static HelpActivity getInstance() {
		return objSingleton;
	}

	private ScrollLayout scrollLalyout;
	private IndictorView indictorView;
	public Button button1;
	private ImageView imagev1;
	private ImageView imagev2;
	private ImageView imagev3;
	private ImageView imagev4;
	private ImageView imagev5;
	private AssetManager assets = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why the window is
		// configured first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		objSingleton = this;
		setContentView(R.layout.activity_help);
		try {
			assets = this.getAssets();
			initView();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化view
	 * 
	 * @throws IOException
	 */
	private void initView() throws IOException {
		// 获取滚动控件
		scrollLalyout = (ScrollLayout) findViewById(R.id.scorllView);
		indictorView = (IndictorView) findViewById(R.id.indictorView);
		// 获取按钮
		button1 = (Button) findViewById(R.id.button1);
		// 获取图片
		imagev1 = (ImageView) findViewById(R.id.imagev1);
		imagev2 = (ImageView) findViewById(R.id.imagev2);
		imagev3 = (ImageView) findViewById(R.id.imagev3);
		imagev4 = (ImageView) findViewById(R.id.imagev4);
		imagev5 = (ImageView) findViewById(R.id.imagev5);
		// 获取语言
		String lan = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		// zh_CN uses help_N.jpg, zh_TW uses the "f" suffix, and every other locale, including
		// zh_HK, uses the "es" suffix.
		if (lan.equals("zh") && country.equals("CN")) {
			imagev1.setImageBitmap(getAssets("help_1.jpg"));
			imagev2.setImageBitmap(getAssets("help_2.jpg"));
			imagev3.setImageBitmap(getAssets("help_3.jpg"));
			imagev4.setImageBitmap(getAssets("help_4.jpg"));
			imagev5.setImageBitmap(getAssets("help_5.jpg"));
		} else if (lan.equals("zh") && country.equals("TW")) {
			imagev1.setImageBitmap(getAssets("help_1f.jpg"));
			imagev2.setImageBitmap(getAssets("help_2f.jpg"));
			imagev3.setImageBitmap(getAssets("help_3f.jpg"));
			imagev4.setImageBitmap(getAssets("help_4f.jpg"));
			imagev5.setImageBitmap(getAssets("help_5f.jpg"));
		} else {
			imagev1.setImageBitmap(getAssets("help_1es.jpg"));
			imagev2.setImageBitmap(getAssets("help_2es.jpg"));
			imagev3.setImageBitmap(getAssets("help_3es.jpg"));
			imagev4.setImageBitmap(getAssets("help_4es.jpg"));
			imagev5.setImageBitmap(getAssets("help_5es.jpg"));
		}

		Display display = getWindowManager().getDefaultDisplay();
		// The indicator gets one circle per ScrollLayout page and the full display width for
		// centring the circles.
		indictorView.init(scrollLalyout.getChildCount(), display.getWidth());
		// 按钮的监听事件
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(HelpActivity.this, MainTab.class);
				startActivity(i);
				finish();
			}
		});
		imagev5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(HelpActivity.this, MainTab.class);
				startActivity(i);
				finish();
			}
		});
		scrollLalyout.setIndictorView(indictorView);
	}

	@Override
	protected void onDestroy() {
		// Each ImageView still holds the bitmap decoded in initView. Recycling frees its pixel
		// memory, and setImageResource(0) afterwards detaches the recycled bitmap so it is not
		// drawn again.
		BitmapDrawable bd = (BitmapDrawable) imagev1.getDrawable();
		bd.getBitmap().recycle();

		BitmapDrawable bd2 = (BitmapDrawable) imagev2.getDrawable();
		bd2.getBitmap().recycle();

		BitmapDrawable bd3 = (BitmapDrawable) imagev3.getDrawable();
		bd3.getBitmap().recycle();

		BitmapDrawable bd4 = (BitmapDrawable) imagev4.getDrawable();
		bd4.getBitmap().recycle();

		BitmapDrawable bd5 = (BitmapDrawable) imagev5.getDrawable();
		bd5.getBitmap().recycle();

		imagev1.setImageResource(0);
		imagev2.setImageResource(0);
		imagev3.setImageResource(0);
		imagev4.setImageResource(0);
		imagev5.setImageResource(0);

		System.gc();
		super.onDestroy();
	}

	/**
	 * 加载assets文件夹中的图片
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public Bitmap getAssets(String fileName) throws IOException {
		// Opens the file by its path inside the assets folder, decodes it into a full-size bitmap
		// and closes the stream; a failure to open propagates as IOException.
		InputStream istr = assets.open(fileName);
		Bitmap bmp = BitmapFactory.decodeStream(istr);
		istr.close();
		return bmp;
	}
}
