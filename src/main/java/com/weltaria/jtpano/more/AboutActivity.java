/*
 * Shows one of two screens chosen by the "type" extra: an about screen with version text and links
 * onward, or a follow screen whose buttons open social pages. Each init method wires only its own
 * layout's views, so the other screen's fields stay null, and both layouts must hold the back
 * button.
 */
package com.weltaria.jtpano.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.jtpano.R;

import java.util.Locale;

public class AboutActivity extends Activity {
	private TextView virsion;
	private Button tencent;
	private Button sina;
	private Button renren;
	private Button lxwm;
	private Button fb;
	private Button tw;
	private Button fwwz;
	private RelativeLayout nr;

	private ImageButton back;// 返回按钮

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caller must supply a non-null "type" extra, since equals is called on it directly;
		// only "gy" selects the about screen and any other value selects the follow screen.
		String type = getIntent().getStringExtra("type");
		if (type.equals("gy")) {
			setContentView(R.layout.activity_about);
			initabout();
		} else {
			setContentView(R.layout.activity_focus);
			initCustom();
		}
		// This is looked up after either layout is set, so both layouts need a view with this id.
		back = (ImageButton) findViewById(R.id.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initabout() {
		virsion = (TextView) findViewById(R.id.version);
		lxwm = (Button) findViewById(R.id.lxwm);
		fwwz = (Button) findViewById(R.id.fwwz);
		nr = (RelativeLayout) findViewById(R.id.nr);
		String lan = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		String version = getString(R.string.app_version);
		virsion.setText(version + "(" + "3.6.5" + ")");
		// The English background is used only when the language is not zh and the country is not
		// CN: zh_TW and en_CN keep the default, while en_US switches.
		if (!lan.equals("zh") && !(country.equals("CN"))) {
			nr.setBackgroundResource(R.drawable.about_bg_en);
		}
		lxwm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AboutActivity.this, ContactActivity.class);
				startActivity(i);
			}
		});
		fwwz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AboutActivity.this,
						AboutPanoActivity.class);
				// "fwwz" matches neither special case in AboutPanoActivity, so it opens the
				// default page with the about title.
				i.putExtra("type", "fwwz");
				startActivity(i);
			}
		});

	}

	public void initCustom() {
		fb = (Button) findViewById(R.id.facebook);
		tw = (Button) findViewById(R.id.twitter);
		sina = (Button) findViewById(R.id.sina);
		tencent = (Button) findViewById(R.id.tencent);
		renren = (Button) findViewById(R.id.renren);
		fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri
						.parse("http://www.facebook.com/pages/ExamplePage/000000000000000?ref=hl");
				// ACTION_VIEW with an http URI lets the system choose a browser or matching app,
				// and this activity stays in the back stack.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		tw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://twitter.com/#!/ExampleUser");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		tencent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		renren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	};

	@Override
	protected void onDestroy() {
		// Swapping in an empty layout and clearing the background before super.onDestroy detaches
		// the background drawable from the views; nr is set only on the about screen, hence the
		// null check.
		setContentView(R.layout.null_view);
		if (nr != null) {
			nr.setBackgroundDrawable(null);
		}
		super.onDestroy();
	}

}
