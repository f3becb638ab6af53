/*
 * Shows the sharing codes for a panorama or tour and lets the user copy or email them. onCreate
 * reads the "flash", "html5", "mima" and "pano" extras from the launching Intent. It fills the
 * link fields and builds a Flash embed tag and an iframe snippet from the two URLs. The copy
 * buttons and the email button read the EditText fields when they are clicked, so any text the
 * user has changed is what gets copied or sent. The password row is made visible only when a
 * "mima" extra arrives.
 */
package com.weltaria.jtpano.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaria.jtpano.R;

/**
 * 代码分享页面
 */
public class CodeShareActivity extends Activity {
    private Button back;//返回按钮
    private Button send;//分享按钮
    private Button butt1,butt2,butt3,butt4,butt5;//复制按钮
    private TextView mtext;
    private EditText wangye,flash,wangzhan,html5,medit;

    private String flashurl;//flash播放
    private String html5url;//html5播放
    private String mima; //全景密码
    /**
     * Taken from the "pano" extra; it only chooses which email subject string is used.
     */
    private boolean bool;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_codes);
		back=(Button)findViewById(R.id.localleft);
		send=(Button)findViewById(R.id.localright);
		mtext=(TextView)findViewById(R.id.tt03);
		medit=(EditText)findViewById(R.id.et02);
		wangye=(EditText)findViewById(R.id.et01);
		flash=(EditText)findViewById(R.id.et03);
		wangzhan=(EditText)findViewById(R.id.et04);
		html5=(EditText)findViewById(R.id.et05);
		butt1=(Button)findViewById(R.id.butt1);
		butt2=(Button)findViewById(R.id.butt2);
		butt3=(Button)findViewById(R.id.butt3);
		butt4=(Button)findViewById(R.id.butt4);
		butt5=(Button)findViewById(R.id.butt5);
		Intent intent=getIntent();
		// When the caller omits "pano", this defaults to false, which selects the code_sharetext
		// subject.
		bool=intent.getBooleanExtra("pano", false);
		flashurl=intent.getStringExtra("flash");
		html5url=intent.getStringExtra("html5");
		mima=intent.getStringExtra("mima");
		// The password label, field and copy button are switched to VISIBLE only here; otherwise
		// they keep whatever visibility the layout gives them.
		if(mima!=null){
			mtext.setVisibility(View.VISIBLE);
			medit.setVisibility(View.VISIBLE);
			butt5.setVisibility(View.VISIBLE);
			medit.setText(mima);
		}
		wangye.setText(html5url);
		flash.setText(flashurl);
		// The Flash embed tag has a fixed 600x360 size, and flashurl is inserted exactly as
		// received.
		wangzhan.setText("<embed src=\""+flashurl+"\" " +
				"quality=\"high\" width=\"600\" height=\"360\" " +
				"align=\"middle\" allowNetworking=\"all\" " +
				"allowScriptAccess=\"always\"" +
				" allowFullScreen=\"true\"" +
				" mode=\"transparent\" " +
				"type=\"application/x-shockwave-flash\"></embed>");
		// The iframe source is derived from the HTML5 link with two replacements and a trailing
		// slash, for example ".../sharepano/abc" becomes ".../embedpano/abc/"; a tour link
		// containing "sharetour" becomes "embedtour" in the same way.
		html5.setText("<iframe src=\""+html5url.replace("sharepano", "embedpano").replace("sharetour", "embedtour")+"/\" frameborder=\"0\" width=\"600\" height=\"360\" />");


		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		send.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String infomiton;
				// The two message bodies differ only by the password line placed right after the
				// Flash link.
				if(mima==null){
					 infomiton = "Hi,"
						+ "\n\n"
						+ getString(R.string.code_fplayer)+flash.getText().toString()
						+ "\n\n"
						+ getString(R.string.code_5player)+wangye.getText().toString()
						+ "\n\n"
						+ getString(R.string.code_fplayeryy)+wangzhan.getText().toString()
						+ "\n\n"
						+ getString(R.string.code_5playeryy)+html5.getText().toString();
				}else{
					 infomiton = "Hi,"
						+ "\n\n"
						+ getString(R.string.code_fplayer)+flash.getText().toString()+
						"\n"+getString(R.string.code_mima)+":"+medit.getText().toString()
						+ "\n\n"
						+ getString(R.string.code_5player)+wangye.getText().toString()
						+ "\n\n"
						+ getString(R.string.code_fplayeryy)+wangzhan.getText().toString()
						+ "\n\n"
						+ getString(R.string.code_5playeryy)+html5.getText().toString();
				}
				
				// The download text is appended with no separator, so it follows the iframe
				// snippet directly.
				infomiton+= getString(R.string.code_downloadurl);
				// 通过邮件过程
				Intent email = new Intent(Intent.ACTION_SEND);
	
				// 设置邮件主题以及发送内容
				if(bool){
					// When bool is true, the code_sharetext2 subject is used; otherwise
					// code_sharetext is used.
					email.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.code_sharetext2));  
				}else{
					email.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.code_sharetext));
				}
				email.putExtra(Intent.EXTRA_TEXT,infomiton);
	
				// The "message/rfc822" type limits the apps that can handle this ACTION_SEND to
				// ones that accept email.
				email.setType("message/rfc822");
	
				startActivity(email);
			}
		});
		// Each copy button copies one field: butt1 the web link, butt2 the Flash link, butt3 the
		// embed tag, butt4 the iframe and butt5 the password.
		butt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy(CodeShareActivity.this,wangye.getText().toString());
				
			}
		});
		butt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy(CodeShareActivity.this,flash.getText().toString());
				
			}
		});
		butt3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy(CodeShareActivity.this,wangzhan.getText().toString());
				
			}
		});
		butt4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy(CodeShareActivity.this,html5.getText().toString());
				
			}
		});
		butt5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy(CodeShareActivity.this,medit.getText().toString());
				
			}
		});
	}
	/**
	 * 复制内容
	 * 
	 * @param context
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	public void copy(Context context, String content) {
		// Uses the older android.text.ClipboardManager, trims the text before placing it and then
		// confirms with a short toast.
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
		Toast.makeText(context, context.getString(R.string.copy_success),
				Toast.LENGTH_SHORT).show();
	}
}
