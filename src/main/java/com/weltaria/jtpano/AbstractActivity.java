/*
 * Base Activity: onCreate fetches the shared DatabaseHelper from JtApplication, and toast() shows
 * a long centered message through the main-thread Handler. saveAccount parses a JSON account into
 * the application and writes its fields to the local user table. onResume and onPause report to
 * MobclickAgent.
 */
package com.weltaria.jtpano;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.utils.DatabaseHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class AbstractActivity extends Activity {

	protected DatabaseHelper helper;

	protected Toast toast = null;

	/**
	 * Created with the activity, so it is bound to the main thread's Looper and toast() can be
	 * called from any thread.
	 */
	protected final Handler handler = new Handler();

	protected JtApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (JtApplication) getApplication();
		// Subclasses must call super.onCreate before saveAccount, which relies on helper and app.
		this.helper = app.getHelper();

	}

	public void toast(final String mess) {
		final Activity activity = AbstractActivity.this;
		// Posting also defers the toast until current main-thread work ends, and each call
		// replaces the toast field with the newest one.
		handler.post(new Runnable() {

			@Override
			public void run() {
				toast = Toast.makeText(activity, mess, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}

		});
	}

	/**
	 * The app must hold the parsed account before saveAccount(true) reads from it. The login flags
	 * change only after the row is written. On a failure (a reply without the account, or the
	 * write failing) the app keeps the account it held and the caller gets the exception.
	 */
	protected void saveAccount(String json) {
		TestGson held = app.getGs();
		try {
			Gson gson = new Gson();
			// Gson maps the JSON into TestGson; malformed JSON throws JsonSyntaxException, caught
			// below.
			TestGson gs = gson.fromJson(json, TestGson.class);
			app.setGs(gs);
			saveAccount(true);
			app.setOnline(true);
			app.setLogin(false);
			app.setReflash(true);
		} catch (Exception e) {
			Log.i("mwh","mwh Exception ="+e.toString());
			app.setGs(held);
			// Wrapping in IllegalStateException lets callers skip declaring JSONException.
			throw new IllegalStateException(e);
		}

	}

	protected void saveAccount(boolean is) throws JSONException {

		ContentValues values = new ContentValues();
		// Each column comes from an application getter, so the row reflects whatever the
		// application holds at call time.
		values.put("PanoCount", app.getPanoCount());
		values.put("TourCount", app.getTourCount());
		values.put("ViewCount", app.getViewCount());
		values.put("FollowerCount", app.getFollowerCount());
		values.put("AccountID", app.getAccountID());
		values.put("NickName", app.getNickName());
		values.put("ContactEmail", app.getContactEmail());
		if (app.getHasLensCode()) {
			values.put("HasLensCode", 1);// 1代表有
		} else {
			values.put("HasLensCode", 0);// 0代表没有
		}

		values.put("LensCode", app.getCameraLensList());
		values.put("NewCommentCount", app.getNewCommentCount());
		values.put("Country", app.getCountry());
		values.put("ZipCode", app.getZipCode());
		values.put("Photo", app.getPhoto());
		values.put("City", app.getCity());
		values.put("NewFollowerCount", app.getNewFollowerCount());
		values.put("State", app.getState());
		values.put("Email", app.getEmail());
		values.put("Address", app.getAddress());
		values.put("Gender", app.getGender());
		values.put("FollowingCount", app.getFollowingCount());
		values.put("Mobile", app.getMobile());
		values.put("PushToken", app.getPushToken());
		values.put("Intro", app.getIntro());
		values.put("Version", app.getVersion());
		values.put("UserKey", app.getUserKey());
		
		values.put("PanoLogoType", app.getPanoLogoType());
		values.put("PanoLogoUrl", app.getPanoLogoUrl());
		
		Cursor c = helper.queryUser();
		
		// No row yet means insertUser; any existing row means updateUser instead.
		if (c.getCount() == 0) {
			helper.insertUser(values);
		} else {

			helper.updateUser(values);
		}
		c.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
