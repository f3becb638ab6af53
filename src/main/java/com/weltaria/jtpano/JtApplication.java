/*
 * Holds the session's user profile, login flags and shared objects for the whole process, with
 * every profile accessor forwarding to one TestGson. On creation it reads an "auto" flag from
 * private shared preferences. If the flag is set and the app is not yet online, restoreAccount
 * loads the newest stored user row through DatabaseHelper into gs, and the app is marked online
 * and logged in. JPush is then started and given the user key as its alias. Location, the fetched
 * pano list, the view flags and a lazily built database helper are plain fields that callers read
 * and replace directly.
 */
package com.weltaria.jtpano;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.weltaria.jtpano.entity.CodeLens;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TestGson;
import com.weltaria.jtpano.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds app-wide state for the process. Profile fields live in gs and every profile getter and
 * setter delegates to it, so gs must be set before any of them runs; location, flags and data are
 * kept here and are never restored by restoreAccount.
 */
public class JtApplication  extends Application {
	TestGson gs;
	/**
	 * isLogin and online are set separately through their setters; the auto-login path in onCreate
	 * sets both to true together.
	 */
	boolean isLogin;
	boolean online;
	boolean isCamera;
	boolean reflash;
	public boolean isOnline() {
		return online;
	}


	public void setOnline(boolean online) {
		this.online = online;
	}
	String lat;
	String lng;
	List<PanoNet> data;
	
	/**
	 * The shared helper is built on demand by getHelper. restoreAccount declares its own local
	 * helper with the same name, so closing that one leaves this field untouched.
	 */
	DatabaseHelper helper;
	
	public void onCreate() {
		super.onCreate();
		// gs has to exist before restoreAccount, because every setter it calls writes into gs.
		if (gs == null) {
			gs = new TestGson();
		}
		SharedPreferences setting = getSharedPreferences(
				"com.weltaria.jtpano", Context.MODE_PRIVATE);
		
		boolean autoLogin = false;
		// When the "auto" key has never been written, the default of false applies and startup
		// skips the restore.
		autoLogin = setting.getBoolean("auto", false);
		// online is still at its default of false when onCreate runs, so in effect this branch
		// follows the preference alone.
		if(autoLogin && !online){
			//设置加载上次登录账户
			restoreAccount();
			online  = true;
			isLogin = true;
		}
		
		// Debug mode is turned on before init, so JPush logs verbose output during its own setup.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// The alias is read from gs only here, at startup. Without auto-login, gs is a freshly
		// constructed TestGson, and the key is whatever that object holds by default. A user key
		// set later through setUserKey does not register a new alias in this class.
		JPushInterface.setAlias(getApplicationContext(), gs.getUserKey(), new TagAliasCallback() {
			
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				// arg0 is the JPush result code, arg1 the alias and arg2 the tag set. They are
				// only logged, so a failed alias registration has no other effect.
				Log.i("mwh", "arg0 = " +arg0 + "  arg1 = " + arg1 + "  arg2 = " + arg2);
			}
		});
		
	}
	public void restoreAccount(){
		// This local helper is opened here and closed at the end of the method, independently of
		// the shared helper field.
		DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
		helper.getReadableDatabase();
		Cursor cursor = helper.queryUser();
	
		// moveToLast picks the newest row when several accounts were stored. On an empty table it
		// returns false and nothing is copied, yet onCreate still marks the session online and
		// logged in.
		if (cursor.moveToLast()) {
			// Each column name must appear in the query result, because getColumnIndex returns -1
			// for a name it does not know.
			setPanoCount(cursor.getInt(cursor.getColumnIndex("PanoCount")));
			setTourCount(cursor.getInt(cursor.getColumnIndex("TourCount")));
			setViewCount(cursor.getInt(cursor.getColumnIndex("ViewCount")));
			setFollowerCount(cursor.getInt(cursor.getColumnIndex("FollowerCount")));
			setAccountID(cursor.getInt(cursor.getColumnIndex("AccountID")));
			setNickName(cursor.getString(cursor.getColumnIndex("NickName")));
			setContactEmail(cursor.getString(cursor.getColumnIndex("ContactEmail")));
			// The flag is stored as an integer. 0 maps to false, and any other value, such as 1 or
			// 5, maps to true.
			if (cursor.getInt(cursor.getColumnIndex("HasLensCode")) == 0) {
				setHasLensCode(false);
			} else {
				setHasLensCode(true);
			}
			// The single LensCode column becomes a one-entry list, so the restored camera lens
			// list always holds exactly one CodeLens, even when the stored code is null.
			List<CodeLens> cameraLensList = new ArrayList<CodeLens>();
			CodeLens codeLens = new CodeLens();
			codeLens.setLensType(cursor.getString(cursor
					.getColumnIndex("LensCode")));
			cameraLensList.add(codeLens);
			setCameraLensList(cameraLensList);

			setNewCommentCount(cursor.getInt(cursor
					.getColumnIndex("NewCommentCount")));
			setCountry(cursor.getString(cursor.getColumnIndex("Country")));
			setZipCode(cursor.getString(cursor.getColumnIndex("ZipCode")));
			setPhoto(cursor.getString(cursor.getColumnIndex("Photo")));

			setCity(cursor.getString(cursor.getColumnIndex("City")));
			setNewFollowerCount(cursor.getInt(cursor
					.getColumnIndex("NewFollowerCount")));
			setState(cursor.getString(cursor.getColumnIndex("State")));
			setEmail(cursor.getString(cursor.getColumnIndex("Email")));
			setAddress(cursor.getString(cursor.getColumnIndex("Address")));
			setGender(cursor.getString(cursor.getColumnIndex("Gender")));
			setFollowingCount(cursor.getInt(cursor
					.getColumnIndex("FollowingCount")));
			setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
			setPushToken(cursor.getString(cursor.getColumnIndex("PushToken")));
			setIntro(cursor.getString(cursor.getColumnIndex("Intro")));
			setVersion(cursor.getString(cursor.getColumnIndex("Version")));
			// The key restored here is the value onCreate passes to JPushInterface.setAlias right
			// afterwards.
			setUserKey(cursor.getString(cursor.getColumnIndex("UserKey")));
			setPanoLogoType(cursor.getInt(cursor.getColumnIndex("PanoLogoType")));
			setPanoLogoUrl(cursor.getString(cursor
					.getColumnIndex("PanoLogoUrl")));
		}
		// The cursor is closed before its helper so that the underlying database is no longer in
		// use when the helper closes.
		cursor.close();
		helper.close();
	}
	public TestGson getGs() {
		return gs;
	}
	public void setGs(TestGson gs) {
		this.gs = gs;
	}
	
	public void setNickName(String name){
		gs.setNickName(name);
	}
	public void  setEmail(String em){
		gs.setEmail(em);
	}
	public String getNickName(){
		return gs.getNickName();
	}
	public String getEmail(){
		return gs.getEmail();
	}
	public String getPhoto() {
		return gs.getPhoto();
	}
	public void setPhoto(String photo) {
		gs.setPhoto(photo);
	}
	/**
	 * getLens and setLens read and write the same gs value as getHasLensCode and setHasLensCode,
	 * one typed as a primitive and the other boxed.
	 */
	public boolean  getLens(){
		return gs.getHasLensCode();
	}
	public void setLens(boolean bool){
		gs.setHasLensCode(bool);
	}
	public int getPanoCount() {
		return gs.getPanoCount();
	}
	public void setPanoCount(int panoCount) {
		gs.setPanoCount(panoCount);
	}
	public int getFollowerCount() {
		return gs.getFollowerCount();
	}
	public void setFollowerCount(int followerCount) {
		gs.setFollowerCount(followerCount);
	}
	public int getAccountID() {
		return gs.getAccountID();
	}
	public void setAccountID(int accountID) {
		gs.setAccountID(accountID);
	}
	public String getContactEmail() {
		return gs.getContactEmail();
	}
	public void setContactEmail(String contactEmail) {
		gs.setContactEmail(contactEmail);
	}
	public int getNewCommentCount() {
		return gs.getNewCommentCount();
	}
	public void setNewCommentCount(int newCommentCount) {
		gs.setNewCommentCount(newCommentCount);
	}
	public String getCountry() {
		return gs.getCountry();
	}
	public void setCountry(String country) {
		gs.setCountry(country);
	}
	public String getZipCode() {
		return gs.getZipCode();
	}
	public void setZipCode(String zipCode) {
		gs.setZipCode(zipCode);
	}
	public String getCity() {
		return gs.getCity();
	}
	public void setCity(String city) {
		gs.setCity(city);
	}
	public int getNewFollowerCount() {
		return gs.getNewFollowerCount();
	}
	public void setNewFollowerCount(int newFollowerCount) {
		gs.setNewFollowerCount(newFollowerCount);
	}
	public String getState() {
		return gs.getState();
	}
	public void setState(String state) {
		gs.setState(state);
	}
	public String getAddress() {
		return gs.getAddress();
		}
	public void setAddress(String address) {
		gs.setAddress(address);
	}
	public String getGender() {
		return gs.getGender();
	}
	public void setGender(String gender) {
		gs.setGender(gender);
	}
	public int getFollowingCount() {
		return gs.getFollowingCount();
	}
	public void setFollowingCount(int followingCount) {
		gs.setFollowingCount(followingCount);
	}
	public String getMobile() {
		return gs.getMobile();
	}
	public void setMobile(String mobile) {
		gs.setMobile(mobile);
	}
	/**
	 * restoreAccount never calls setLensCode. The stored LensCode goes into the camera lens list
	 * instead, so this getter shows only what a caller set directly.
	 */
	public String getLensCode() {
		return gs.getLensCode();
	}
	public void setLensCode(String lensCode) {
		gs.setLensCode(lensCode);
	}
	public Boolean getHasLensCode() {
		return gs.getHasLensCode();
	}
	public void setHasLensCode(Boolean hasLensCode) {
		gs.setHasLensCode(hasLensCode);
	}
	public String getPushToken() {
		return gs.getPushToken();
	}
	public void setPushToken(String pushToken) {
		gs.setPushToken(pushToken);
	}
	public String getIntro() {
		return gs.getIntro();
	}
	public void setIntro(String intro) {
		gs.setIntro(intro);
	}
	public String getVersion() {
		return gs.getVersion();
	}
	public void setVersion(String version) {
		gs.setVersion(version);
	}
	public String getUserKey() {
		return gs.getUserKey();
	}
	public void setUserKey(String userKey) {
		gs.setUserKey(userKey);
	}
	public boolean isHotmini() {
		return gs.isHotmini();
	}
	public void setHotmini(boolean hotmini) {
		gs.setHotmini(hotmini);
	}
	public boolean isLm360() {
		return gs.isLm360();
	}
	public void setLm360(boolean lm360) {
		gs.setLm360(lm360);
	}
	/**
	 * Coordinates are kept as strings on this object rather than in gs, so they are neither part
	 * of the profile nor restored from the database.
	 */
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public int getTourCount() {
		return gs.getTourCount();
	}
	public void setTourCount(int tourCount) {
		gs.setTourCount(tourCount);
	}
	public int getViewCount() {
		return gs.getViewCount();
	}
	public void setViewCount(int viewCount) {
		gs.setViewCount(viewCount);
	}
	public int getPanoLogoType() {
		return gs.getPanoLogoType();
	}
	public void setPanoLogoType(int panoLogoType) {
		gs.setPanoLogoType(panoLogoType);
	}
	public String getPanoLogoUrl() {
		return gs.getPanoLogoUrl();
	}
	public void setPanoLogoUrl(String panoLogoUrl) {
		gs.setPanoLogoUrl(panoLogoUrl);
	}
	/**
	 * The getter returns a String while the setter takes a List. The value is whatever form gs
	 * produces for the list last passed to setCameraLensList.
	 */
	public String getCameraLensList() {
		return gs.getCameraLensList();
	}
	public void setCameraLensList(List<CodeLens> cameraLensList) {
		gs.setCameraLensList(cameraLensList);
	}
	public boolean isReflash() {
		return reflash;
	}
	public void setReflash(boolean reflash) {
		this.reflash = reflash;
	}
	public boolean isCamera() {
		return isCamera;
	}
	public void setCamera(boolean isCamera) {
		this.isCamera = isCamera;
	}
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	/**
	 * The list reference itself is handed out, so any caller that changes it changes the list
	 * every other caller sees.
	 */
	public List<PanoNet> getData() {
		return data;
	}
	public void setData(List<PanoNet> data) {
		this.data = data;
	}
	/**
	 * The first call builds the helper with the application context, and every later call reuses
	 * it until setHelper replaces it.
	 */
	public DatabaseHelper getHelper() {
		if (helper == null) {
			helper = new DatabaseHelper(this.getApplicationContext());
		}
		return helper;
	}
	public void setHelper(DatabaseHelper helper) {
		this.helper = helper;
	}
	

}
