/*
 * Uploads image files to a remote pano service through HttpHelper2, sending each request as a map
 * of form fields. The Context-only constructor reads an API key from manifest meta-data, posts a
 * checkappkey request and sets isUser when the reply's RetState is "1", then sets auth. The
 * getPano overloads without a callback lead into two methods that spin until auth is true and,
 * only for a user, post each file separately, returning the last reply. The callback overload
 * skips that check and hands every file to one post4 call. Shorter overloads supply defaults: the
 * first file's name as panoname, empty account and logo strings, isPublic 0.
 */
package com.weltaria.android.pano;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PanoUtils2 {

	/**
	 * Used only as the appkey of the key-check request.
	 */
	private String KeyValue;
	private HttpHelper2 helper = new HttpHelper2();
	private Context context;
	/**
	 * Set true at the end of either constructor; the waiting getPano overloads loop until they see
	 * it.
	 */
	private boolean auth;
	private String HELLO_KEY = "hellokey";
	private boolean isUser;

	/**
	 * This constructor makes no key check: isUser stays false, so the getPano overloads that wait on
	 * auth upload nothing and return null. Only the callback-based overload uploads.
	 */
	public PanoUtils2(Context context, boolean bo) {
		this.context = context;

		KeyValue = getMetaDataValue("com.weltaria.cloud.API_KEY", "123");
		auth = true;

	}

	public PanoUtils2(Context context) {
		this.context = context;
		isUser = false;
		auth = false;
		KeyValue = getMetaDataValue("com.weltaria.cloud.API_KEY", "123");
		Log.i("mwh", "mwh KeyValue loaded");

		HashMap params = getMaps(KeyValue, "123456");

		try {

			String result = helper.postProgress(params);
			Log.i("mwh", "mwh result = " + result);
			// A reply that is not JSON or lacks RetState throws JSONException, caught below,
			// leaving isUser false.
			String pro = getProFromJson(result);
			if (pro.equals("1")) {
				isUser = true;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set after the try block even when the check failed, so waiting uploads go ahead and,
		// with isUser false, return null.
		auth = true;

	}

	public String getPano(String[] files, String guid, int type, String devId,
			String lang, String panoname, String appName, String appVer,
			String x, String y, String doAccountId, String userKey,
			String logoType, String logoUrl, int isPublic, String direction,
			CallBackProess callBackProess) {
		HashMap params;
		String result = null;
		try {
			params = getMap(4, panoname, guid, type, devId, lang, appName,
					appVer, x, y, doAccountId, userKey, logoType, logoUrl,
					isPublic, files.length, direction);

			// imagecode is 4 here and the guid argument fills guid; no auth wait or isUser test
			// guards this upload, and an UnsupportedEncodingException leaves result null.
			result = helper.post4(params, files, callBackProess);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i("mwh", "result is " + result);

		return result;

	}

	public String getPano(String[] files, String appKey, int type,
			String deviceId, String lang, String appName, String appVer,
			String x, String y) throws UnsupportedEncodingException,
			JSONException, InterruptedException {
		return getPano(files, appKey, type, deviceId, lang, appName, appVer, x,
				y, "", "");
	}

	public String getPano(String[] files, String appKey, int type,
			String deviceId, String lang, String appName, String appVer,
			String x, String y, String doAccountId, String userKey)
			throws UnsupportedEncodingException, JSONException,
			InterruptedException {
		// Requires at least one file: "dir/a.jpg" gives panoname "a.jpg", which then names the
		// whole batch.
		File f = new File(files[0]);
		String panoname = f.getName();
		return getPano(files, appKey, type, deviceId, lang, panoname, appName,
				appVer, x, y, doAccountId, userKey);
	}

	public String getPano(String[] files, String appKey, int type,
			String deviceId, String lang, String panoname, String appName,
			String appVer, String x, String y, String doAccountId,
			String userKey) throws UnsupportedEncodingException, JSONException,
			InterruptedException {

		String result = null;
		// wait until the key check in the constructor has finished
		while (!auth) {
			;
		}
		Log.i("mwh", "mwh auth is true");
		Log.i("mwh", "mwh isUser is " + isUser);

		if (isUser) {
			Log.i("mwh", "mwh  isUser is true");

			// One request per file: three files send imagecode 1, 2 and 3, each with imagenum 3;
			// result is overwritten, so only the last reply returns, and an empty array returns
			// null.
			for (int i = 0; i < files.length; i++) {
				// appKey is passed in the guid slot, so it is sent as guid, while the appkey field
				// is fixed inside getMap.
				HashMap params = getMap(i + 1, panoname, appKey, type, deviceId,
						lang, appName, appVer, x, y, doAccountId, userKey, "",
						"", 0, files.length, "");
				result = helper.post(params, files[i]);
				Log.i("mwh", "mwh result2 = " + result);

			}

		}
		return result;
	}

	public String getPano(String[] files, String appKey, int type,
			String deviceId, String lang, String panoname, String appName,
			String appVer, String x, String y, String doAccountId,
			String userKey, String logoType, String logoUrl)
			throws UnsupportedEncodingException, JSONException,
			InterruptedException {
		return getPano(files, appKey, type, deviceId, lang, panoname, appName,
				appVer, x, y, doAccountId, userKey, logoType, logoUrl, 0);
	}

	public String getPano(String[] files, String appKey, int type,
			String deviceId, String lang, String panoname, String appName,
			String appVer, String x, String y, String doAccountId,
			String userKey, String logoType, String logoUrl, int isPublic)
			throws UnsupportedEncodingException, JSONException,
			InterruptedException {

		String result = null;

		// wait until the key check in the constructor has finished
		while (!auth) {
			;
		}
		Log.i("mwh", "mwh auth is true");
		Log.i("mwh", "mwh isUser is " + isUser);

		if (isUser) {
			Log.i("mwh", "mwh  isUser is true");

			for (int i = 0; i < files.length; i++) {
				HashMap params = getMap(i + 1, panoname, appKey, type, deviceId,
						lang, appName, appVer, x, y, doAccountId, userKey,
						logoType, logoUrl, isPublic, files.length, "");
				result = helper.post(params, files[i]);
				Log.i("mwh", "mwh result2 = " + result);

			}

		}
		return result;
	}

	/**
	 * Every value is a String. Lang comes from the device locale, not the Lang argument; the
	 * AppType argument goes to imagetype while the AppType field is the literal "3", and
	 * upimagename repeats panoname.
	 */
	private HashMap getMap(int imagecode, String panoname, String guid,
			int AppType, String deviceid, String Lang, String AppName,
			String AppVersion, String x, String y, String DoAccountID,
			String UserKey, String PanoLogoType, String PanoLogoUrl,
			int IsPublic, int imageNum, String direction) {
		HashMap params = new HashMap();
		params.put("panoname", panoname);
		params.put("panodesc", " ");
		params.put("imagetype", AppType + "");
		params.put("imagenum", imageNum + "");
		params.put("upimagename", panoname);
		params.put("x", x);
		params.put("y", y);
		params.put("direction", direction);
		params.put(HELLO_KEY, "YOUR_APP_KEY");
		params.put("appkey", "YOUR_APP_KEY");
		params.put("action", "fisheyeuploadbatch");
		params.put("guid", guid);
		params.put("deviceid", deviceid);
		params.put("AppType", "3");
		params.put("DoAccountID", DoAccountID);
		params.put("UserKey", UserKey);
		params.put("OsVersion", Build.VERSION.RELEASE);
		params.put("Platform", Build.MODEL);
		params.put("ClientMess", " ");
		params.put("version", "2.0");
		params.put("Lang", Locale.getDefault().getLanguage());
		params.put("AppName", AppName);
		params.put("AppVersion", AppVersion);
		params.put("imagecode", imagecode + "");
		params.put("imageformat", "jpg");
		params.put("lenstype", "mf1");
		params.put("PanoLogoType", PanoLogoType);
		params.put("PanoLogoUrl", PanoLogoUrl);
		params.put("IsPublic", IsPublic + "");
		return params;
	}

	private String getProFromJson(String jsonS) throws JSONException {
		JSONObject json = new JSONObject(jsonS);
		String pro = null;
		if (json != null) {
			// getString throws JSONException when RetState is absent, so a parsed reply never
			// yields null here.
			pro = json.getString("RetState");
		}

		return pro;
	}

	private String getMetaDataValue(String name, String def) {
		String value = getMetaDataValue(name);

		// A missing key, a missing meta-data bundle and an unknown package all fall back to def.
		if (value == null) {
			value = def;
		}
		return value;
	}

	private String getMetaDataValue(String key) {
		String value = null;
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				// The entry must be a string value; other meta-data types make the cast throw
				// ClassCastException.
				value = (String) applicationInfo.metaData.get(key);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return value;
	}

	private HashMap getMaps(String appKey, String deviceId) {
		HashMap params = new HashMap();
		// The checkappkey request: userid and username are fixed literals and appversion is fixed
		// at 1.0.
		params.put("action", "checkappkey");
		params.put("appkey", appKey);
		params.put("userid", "userid");
		params.put("username", "username");
		params.put("deviceid", deviceId);
		params.put("customtype", "android");
		params.put("platform", Build.MODEL);
		params.put("osversion", Build.VERSION.RELEASE);
		params.put("clientmess", " ");
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("appversion", "1.0");
		return params;
	}

}
