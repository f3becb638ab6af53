/*
 * Launch screen that reads the stored login settings, picks a background by locale and makes sure
 * four JTPano folders exist on external storage. On the first launch it asks the launcher for a
 * home-screen shortcut, records the launch, opens the help screen and closes. On later launches it
 * syncs feedback and then either re-logs in through LoginTask or waits one second; both paths end
 * in the handler, which opens MainTab and closes this screen. restoreAccount copies the last
 * locally stored user row into the app state.
 */
package com.weltaria.jtpano;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.LinearLayout;

import com.weltaria.jtpano.entity.CodeLens;
import com.weltaria.jtpano.more.HelpActivity;
import com.weltaria.jtpano.utils.AccountService;
import com.weltaria.jtpano.utils.IResult;
import com.weltaria.jtpano.utils.NetworkWeakAsyncTask;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 欢迎界面
 *
 */
public class WelocmeActivity extends AbstractActivity {

	private LinearLayout pic_bg;

	private AccountService accountService = new AccountService();

	/**
	 * Copied from preferences in onCreate and passed to LoginTask in the order it casts them.
	 */
	private int accounttype;
	private String account;
	private String password;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		pic_bg = (LinearLayout) findViewById(R.id.startbg);

		SharedPreferences sp = this.getSharedPreferences(
		        "com.weltaria.jtpano", MODE_PRIVATE);
		// A count of 0, the default, marks the first launch; this screen only ever raises it to 1.
		int useCount = sp.getInt("use_count", 0);
		boolean auto = sp.getBoolean("auto", false);
		accounttype = sp.getInt("accounttype", 0);
		account = sp.getString("account", "");
		password = sp.getString("password", "");
		userid = sp.getString("userid", "");

		String lan = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		// English background only when both checks fail: en/US gets it, while zh/TW and en/CN keep
		// the default.
		if (!lan.equals("zh") && !country.equals("CN")) {
			pic_bg.setBackgroundResource(R.drawable.home_bg_en);
		}

		// The folders are created up front; the result of mkdirs is not checked.
		File destDir1 = new File(Environment.getExternalStorageDirectory()
		        .toString() + "/JTPano/Images");
		File destDir2 = new File(Environment.getExternalStorageDirectory()
		        .toString() + "/JTPano/FishEyeImages");
		File destDir3 = new File(Environment.getExternalStorageDirectory()
		        .toString() + "/JTPano/Thumbs");
		File destDir4 = new File(Environment.getExternalStorageDirectory()
		        .toString() + "/JTPano/PanoCache");
		if (!destDir1.exists()) {
			destDir1.mkdirs();
		}
		if (!destDir2.exists()) {
			destDir2.mkdirs();
		}
		if (!destDir3.exists()) {
			destDir3.mkdirs();
		}
		if (!destDir4.exists()) {
			destDir4.mkdirs();
		}

		// The count is committed before leaving, so the next launch takes the other branch.
		if (useCount == 0) {
			addShortcut();
			SharedPreferences.Editor editor = sp.edit();
			useCount += 1;
			editor.putInt("use_count", useCount);
			editor.commit();

			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
			// Finishing removes the splash, so going back from help does not return here.
			finish();
		} else { // 第二次以后打开启动档闪过

			FeedbackAgent agent = new FeedbackAgent(this);
			agent.sync();

			// Without a login and auto-login, the splash stays for 1000 ms before the handler
			// opens the main tab.
			if (app.isLogin() && auto) {
				new LoginTask(WelocmeActivity.this).execute(accounttype,
				        account, password, userid);
			} else {
				myhandler.sendEmptyMessageDelayed(1, 1000);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops the background drawable so the large splash image is released with the activity.
		pic_bg.setBackgroundDrawable(null);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 创建快捷方式
	 */
	private void addShortcut() {
		// Launcher broadcast; "duplicate" set to false asks the launcher not to add a second copy.
		// The shortcut starts this activity by class name with ACTION_MAIN.
		Intent shortcut = new Intent(
		        "com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
		        getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, this.getClass().getName());// getClass().getName()
		                                                             // 获取应用程序Main
		                                                             // Activity的类名
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
		        .fromContext(WelocmeActivity.this, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}

	/**
	 * The delayed message is posted whether the login succeeded, failed or threw, so the main tab
	 * always opens 500 ms after the attempt. Only a return state of 1 passes the reply data to
	 * saveAccount.
	 */
	class LoginTask
	        extends
	        NetworkWeakAsyncTask<Object, Void, Void, WelocmeActivity> {
		public LoginTask(WelocmeActivity target) {
			super(target);
		}

		@Override
		protected Void doTask(WelocmeActivity target, Object... params) {

			int type = (Integer) params[0];
			String email = (String) params[1];
			String password = (String) params[2];
			String userid = (String) params[3];
			try {
				IResult result = accountService.AllLogin(type, email, password,
				        userid, "", "");
				if (result.getRetState() == 1) {
					target.saveAccount(result.getData().toString());
				}
			} catch (Exception e) {
				app.setOnline(true);
			}
			myhandler.sendEmptyMessageDelayed(1, 500);
			return null;
		}
	}

	/**
	 * Every message opens MainTab and finishes; the message code is never checked.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(WelocmeActivity.this, MainTab.class);
			startActivity(intent);
			finish();
		};
	};

	/**
	 * Reads the last row of the user cursor into the app. An empty cursor leaves the app state
	 * untouched, and the cursor is closed either way. HasLensCode 0 becomes false and any other
	 * value true, and the single LensCode is wrapped in a one-element lens list.
	 */
	public void restoreAccount() {

		helper.getReadableDatabase();
		Cursor c = helper.queryUser();
		if (c.moveToLast()) {
			app.setPanoCount(c.getInt((c.getColumnIndex("PanoCount"))));
			app.setTourCount((c.getInt((c.getColumnIndex("TourCount")))));
			app.setViewCount((c.getInt((c.getColumnIndex("ViewCount")))));
			app.setFollowerCount((c.getInt((c.getColumnIndex("FollowerCount")))));
			app.setAccountID(c.getInt((c.getColumnIndex("AccountID"))));
			app.setNickName((c.getString(c.getColumnIndex("NickName"))));
			app.setContactEmail((c.getString(c.getColumnIndex("ContactEmail"))));
			if (c.getInt((c.getColumnIndex("HasLensCode"))) == 0) {
				app.setHasLensCode(false);
			} else {
				app.setHasLensCode(true);
			}
			List<CodeLens> list = new ArrayList<CodeLens>();
			CodeLens code = new CodeLens();
			code.setLensType(c.getString(c.getColumnIndex("LensCode")));
			list.add(code);
			app.setCameraLensList(list);
			app.setNewCommentCount((c.getInt((c
			        .getColumnIndex("NewCommentCount")))));
			app.setCountry((c.getString(c.getColumnIndex("Country"))));
			app.setZipCode((c.getString(c.getColumnIndex("ZipCode"))));
			app.setPhoto((c.getString(c.getColumnIndex("Photo"))));
			app.setCity((c.getString(c.getColumnIndex("City"))));
			app.setNewFollowerCount((c.getInt((c
			        .getColumnIndex("NewFollowerCount")))));
			app.setState(c.getString(c.getColumnIndex("State")));
			app.setEmail(c.getString(c.getColumnIndex("Email")));
			app.setAddress((c.getString(c.getColumnIndex("Address"))));
			app.setGender(c.getString(c.getColumnIndex("Gender")));
			app.setFollowingCount((c.getInt((c.getColumnIndex("FollowingCount")))));
			app.setMobile(c.getString(c.getColumnIndex("Mobile")));
			app.setPushToken(c.getString(c.getColumnIndex("PushToken")));
			app.setIntro(c.getString(c.getColumnIndex("Intro")));
			app.setVersion(c.getString(c.getColumnIndex("Version")));
			app.setUserKey(c.getString(c.getColumnIndex("UserKey")));
			app.setPanoLogoType((c.getInt((c.getColumnIndex("PanoLogoType")))));
			app.setPanoLogoUrl(c.getString(c.getColumnIndex("PanoLogoUrl")));
		}
		c.close();
	}

}
