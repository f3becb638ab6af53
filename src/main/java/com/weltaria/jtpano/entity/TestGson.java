/*
 * Holds the profile values one by one, each with a getter and a setter. The lens list is the one
 * exception: it goes in as CodeLens objects and comes out only as one comma-joined string.
 * LoginActivity passes the login result's data on as text to saveAccount.
 */
package com.weltaria.jtpano.entity;

import java.util.List;

/**
 * The account profile as login returns it; field names are the JSON keys.
 */
public class TestGson {

	/**
	 * The numeric account id; UserKey and the other text fields are null until set.
	 */
	private int AccountID;
	private String UserKey;
	private String NickName;
	private String Email;
	private String Photo;
	private String ContactEmail;
	private String Country;
	private String State;
	private String City;
	private String ZipCode;
	private String Address;
	private String Gender;
	private String Mobile;
	private String Intro;
	private String PushToken;
	private String Version;
	/**
	 * The counts are ints that default to 0, so a count never set reads 0 rather than absent.
	 */
	private int PanoCount;
	private int TourCount;
	private int ViewCount;
	private int FollowerCount;
	private int FollowingCount;
	private int NewCommentCount;
	private int NewFollowerCount;
	/**
	 * PanoLogoType is a number, and PanoLogoUrl is the text kept beside it.
	 */
	private int PanoLogoType;
	private String PanoLogoUrl;
	/**
	 * HasLensCode has a get-style getter, unlike Hotmini and Lm360, whose getters start with is.
	 */
	private boolean HasLensCode;
	private String LensCode;
	/**
	 * Stored as objects and read back only as text through getCameraLensList.
	 */
	private List<CodeLens> CameraLensList;
	/**
	 * Plain boolean flags, false until set.
	 */
	private boolean Hotmini;
	private boolean Lm360;

	public int getAccountID() {
		return AccountID;
	}

	public void setAccountID(int accountID) {
		AccountID = accountID;
	}

	public String getUserKey() {
		return UserKey;
	}

	public void setUserKey(String userKey) {
		UserKey = userKey;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getContactEmail() {
		return ContactEmail;
	}

	public void setContactEmail(String contactEmail) {
		ContactEmail = contactEmail;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getIntro() {
		return Intro;
	}

	public void setIntro(String intro) {
		Intro = intro;
	}

	public String getPushToken() {
		return PushToken;
	}

	public void setPushToken(String pushToken) {
		PushToken = pushToken;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public int getPanoCount() {
		return PanoCount;
	}

	public void setPanoCount(int panoCount) {
		PanoCount = panoCount;
	}

	public int getTourCount() {
		return TourCount;
	}

	public void setTourCount(int tourCount) {
		TourCount = tourCount;
	}

	public int getViewCount() {
		return ViewCount;
	}

	public void setViewCount(int viewCount) {
		ViewCount = viewCount;
	}

	public int getFollowerCount() {
		return FollowerCount;
	}

	public void setFollowerCount(int followerCount) {
		FollowerCount = followerCount;
	}

	public int getFollowingCount() {
		return FollowingCount;
	}

	public void setFollowingCount(int followingCount) {
		FollowingCount = followingCount;
	}

	public int getNewCommentCount() {
		return NewCommentCount;
	}

	public void setNewCommentCount(int newCommentCount) {
		NewCommentCount = newCommentCount;
	}

	public int getNewFollowerCount() {
		return NewFollowerCount;
	}

	public void setNewFollowerCount(int newFollowerCount) {
		NewFollowerCount = newFollowerCount;
	}

	public int getPanoLogoType() {
		return PanoLogoType;
	}

	public void setPanoLogoType(int panoLogoType) {
		PanoLogoType = panoLogoType;
	}

	public String getPanoLogoUrl() {
		return PanoLogoUrl;
	}

	public void setPanoLogoUrl(String panoLogoUrl) {
		PanoLogoUrl = panoLogoUrl;
	}

	public boolean getHasLensCode() {
		return HasLensCode;
	}

	public void setHasLensCode(boolean hasLensCode) {
		HasLensCode = hasLensCode;
	}

	public String getLensCode() {
		return LensCode;
	}

	public void setLensCode(String lensCode) {
		LensCode = lensCode;
	}

	/**
	 * The LensType values of the list joined with ",", or "" without any, so that a single
	 * entry survives being stored as text and read back.
	 */
	public String getCameraLensList() {
		StringBuilder sb = new StringBuilder();
		// A null list yields the empty string.
		if (CameraLensList != null) {
			for (CodeLens lens : CameraLensList) {
				// Entries that are null or have no LensType are skipped without leaving an empty
				// slot.
				if (lens == null || lens.getLensType() == null) {
					continue;
				}
				// The comma goes before every value but the first, e.g. types A, null, B give
				// "A,B".
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(lens.getLensType());
			}
		}
		// The result is never null, so callers can store it as it is.
		return sb.toString();
	}

	/**
	 * The list is kept as given; joining happens only when the getter is called.
	 */
	public void setCameraLensList(List<CodeLens> cameraLensList) {
		CameraLensList = cameraLensList;
	}

	public boolean isHotmini() {
		return Hotmini;
	}

	public void setHotmini(boolean hotmini) {
		Hotmini = hotmini;
	}

	public boolean isLm360() {
		return Lm360;
	}

	public void setLm360(boolean lm360) {
		Lm360 = lm360;
	}
}
