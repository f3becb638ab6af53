/*
 * Hosts an in-app browser whose starting page is picked by the "type" extra, with back and forward
 * buttons that step through the WebView's own history and a close button that finishes the
 * activity.
 */
package com.weltaria.jtpano.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltaria.jtpano.R;

public class AboutPanoActivity extends Activity {

	private WebView web;
	private ImageButton close;// 返回按钮
	private Button left;// 浏览器后退
	private Button right;// 浏览器前进
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_more);
		web = (WebView) findViewById(R.id.moreweb);
		close = (ImageButton) findViewById(R.id.webleft);
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		text = (TextView) findViewById(R.id.title);
		// This must be non-null. "gyjt" loads the first page and keeps the layout's title,
		// "wmdqtcp" loads the page titled more_otherproducts, and any other value, such as "fwwz",
		// loads the default page titled more_about.
		String type = getIntent().getStringExtra("type");
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		if (type.equals("gyjt")) {
			web.loadUrl("http://www.vendor.example/lm360/");
		} else if (type.equals("wmdqtcp")) {
			text.setText(R.string.more_otherproducts);
			web.loadUrl("http://www.vendor.example/android_recommend_app/");
		} else {
			text.setText(R.string.more_about);
			web.loadUrl("http://www.vendor.example/");
		}
		web.requestFocus();

		// 链接在当前 WebView 中打开
		web.setWebViewClient(new WebViewClient() {
			// Loading the URL in this view and returning true keeps clicked links inside the
			// WebView instead of handing them to another app, so the back and forward buttons can
			// reach them.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				web.goBack();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				web.goForward();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	};

}
