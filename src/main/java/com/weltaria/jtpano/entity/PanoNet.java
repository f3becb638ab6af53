/*
 * Plain data holder: the constructors fill chosen subsets of the fields, setters change single
 * values and getters read them back. It implements Serializable, so a whole object, device-only
 * fields included, can be written and restored. The empty constructor is the only one that sets
 * nothing, and the other three each fill a different group, as noted at each of them.
 */
package com.weltaria.jtpano.entity;

import java.io.Serializable;

/**
 * A panorama as the server lists it (field names are its JSON keys) and as the pano table
 * holds it. Guid, Single, Uploaded and the progress fields belong to this device only.
 * Uploaded: 0 waiting fish-eye shot, 1 local import, 2 upload done, 3 on the server,
 * 4 edited, below 0 to be deleted.
 */
public class PanoNet implements Serializable {

	/**
	 * Fixed, so objects written by one build read back in another as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String PanoID;
	private String LocalPanoID;
	private String PanoName;
	private String PanoDetail;
	private String PanoSN;
	private String Thumbnail;
	private String PanoPath;
	private String PanoPathSmall;
	private String PanoUrl;
	private String ShootTime;
	private String CreateTime;
	private String ModifyTime;
	private int AccountID;
	private String AuthorName;
	private String Address;
	/**
	 * Coordinates are kept as text; the camera screen writes the latitude into GisX and the
	 * longitude into GisY.
	 */
	private String GisX;
	private String GisY;
	/**
	 * Flags such as IsDisplayLocation, IsVideo, IsPublic, IsCurrentUserLiked and IsCollected are
	 * ints rather than booleans; the camera screen stores IsPublic as 0 unless the prefs hold
	 * another value.
	 */
	private int IsDisplayLocation;
	private int IsVideo;
	/**
	 * Text, not a number; the camera screen writes "0".
	 */
	private String VideoType;
	private int PanoType;
	private int IsPublic;
	private int LikeCount;
	private int IsCurrentUserLiked;
	private int VisitCount;
	private int CommentCount;
	private int CollectCount;
	private int ShareCount;
	private int IsCollected;
	private String FromWhere;
	private String Html5Link;
	private String FlashLink;
	private String SharePwd;
	private String Guid;
	/**
	 * 1 for a one-shot pano and 0 for four shots, as the camera screen writes it.
	 */
	private int Single;
	/**
	 * Defaults to 0, the waiting fish-eye state, in every constructor that does not set it.
	 */
	private int Uploaded;
	/**
	 * Progress, UploadedData, TotalData and Speed are set only through their setters; as ints they
	 * hold values up to Integer.MAX_VALUE.
	 */
	private int Progress;
	private int UploadedData;
	private int TotalData;
	private int Speed;

	/**
	 * Leaves every field at its default: null for text and 0 for numbers.
	 */
	public PanoNet() {
	}

	/**
	 * A tour entry, built from the pano row that a tour binds.
	 */
	public PanoNet(String localPanoID, String thumbnail, String panoPathSmall, String panoName) {
		LocalPanoID = localPanoID;
		Thumbnail = thumbnail;
		PanoPathSmall = panoPathSmall;
		PanoName = panoName;
	}

	/**
	 * Sets the server PanoID and the Uploaded state; like and visit counts stay 0.
	 */
	public PanoNet(String panoName, String shootTime, String thumbnail, String panoPath, String guid,
			String panoID, String localPanoID, int uploaded) {
		PanoName = panoName;
		ShootTime = shootTime;
		Thumbnail = thumbnail;
		PanoPath = panoPath;
		Guid = guid;
		PanoID = panoID;
		LocalPanoID = localPanoID;
		Uploaded = uploaded;
	}

	/**
	 * Sets like and visit counts, while PanoID stays null.
	 */
	public PanoNet(String panoName, String shootTime, String thumbnail, String panoPath, String guid,
			String localPanoID, int likeCount, int visitCount, int uploaded) {
		PanoName = panoName;
		ShootTime = shootTime;
		Thumbnail = thumbnail;
		PanoPath = panoPath;
		Guid = guid;
		LocalPanoID = localPanoID;
		LikeCount = likeCount;
		VisitCount = visitCount;
		Uploaded = uploaded;
	}

	public String getPanoID() {
		return PanoID;
	}

	public void setPanoID(String panoID) {
		PanoID = panoID;
	}

	public String getLocalPanoID() {
		return LocalPanoID;
	}

	public void setLocalPanoID(String localPanoID) {
		LocalPanoID = localPanoID;
	}

	public String getPanoName() {
		return PanoName;
	}

	public void setPanoName(String panoName) {
		PanoName = panoName;
	}

	public String getPanoDetail() {
		return PanoDetail;
	}

	public void setPanoDetail(String panoDetail) {
		PanoDetail = panoDetail;
	}

	public String getPanoSN() {
		return PanoSN;
	}

	public void setPanoSN(String panoSN) {
		PanoSN = panoSN;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public String getPanoPath() {
		return PanoPath;
	}

	public void setPanoPath(String panoPath) {
		PanoPath = panoPath;
	}

	public String getPanoPathSmall() {
		return PanoPathSmall;
	}

	public void setPanoPathSmall(String panoPathSmall) {
		PanoPathSmall = panoPathSmall;
	}

	/**
	 * One of the fields with a getter but no setter, along with CreateTime, ModifyTime, AccountID
	 * and Address among others; no constructor sets it either, so a new object returns null here.
	 */
	public String getPanoUrl() {
		return PanoUrl;
	}

	public String getShootTime() {
		return ShootTime;
	}

	public void setShootTime(String shootTime) {
		ShootTime = shootTime;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getModifyTime() {
		return ModifyTime;
	}

	public int getAccountID() {
		return AccountID;
	}

	public String getAuthorName() {
		return AuthorName;
	}

	public void setAuthorName(String authorName) {
		AuthorName = authorName;
	}

	public String getAddress() {
		return Address;
	}

	public String getGisX() {
		return GisX;
	}

	public void setGisX(String gisX) {
		GisX = gisX;
	}

	public String getGisY() {
		return GisY;
	}

	public void setGisY(String gisY) {
		GisY = gisY;
	}

	public int getIsDisplayLocation() {
		return IsDisplayLocation;
	}

	public int getIsVideo() {
		return IsVideo;
	}

	public String getVideoType() {
		return VideoType;
	}

	public void setVideoType(String videoType) {
		VideoType = videoType;
	}

	public int getPanoType() {
		return PanoType;
	}

	public int getIsPublic() {
		return IsPublic;
	}

	public void setIsPublic(int isPublic) {
		IsPublic = isPublic;
	}

	public int getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(int likeCount) {
		LikeCount = likeCount;
	}

	public int getIsCurrentUserLiked() {
		return IsCurrentUserLiked;
	}

	public void setIsCurrentUserLiked(int isCurrentUserLiked) {
		IsCurrentUserLiked = isCurrentUserLiked;
	}

	public int getVisitCount() {
		return VisitCount;
	}

	public void setVisitCount(int visitCount) {
		VisitCount = visitCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public int getCollectCount() {
		return CollectCount;
	}

	public int getShareCount() {
		return ShareCount;
	}

	public int getIsCollected() {
		return IsCollected;
	}

	public String getFromWhere() {
		return FromWhere;
	}

	public String getHtml5Link() {
		return Html5Link;
	}

	public void setHtml5Link(String html5Link) {
		Html5Link = html5Link;
	}

	public String getFlashLink() {
		return FlashLink;
	}

	public void setFlashLink(String flashLink) {
		FlashLink = flashLink;
	}

	public String getSharePwd() {
		return SharePwd;
	}

	public void setSharePwd(String sharePwd) {
		SharePwd = sharePwd;
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public int getSingle() {
		return Single;
	}

	public void setSingle(int single) {
		Single = single;
	}

	public int getUploaded() {
		return Uploaded;
	}

	public void setUploaded(int uploaded) {
		Uploaded = uploaded;
	}

	public int getProgress() {
		return Progress;
	}

	public void setProgress(int progress) {
		Progress = progress;
	}

	public int getUploadedData() {
		return UploadedData;
	}

	public void setUploadedData(int uploadedData) {
		UploadedData = uploadedData;
	}

	public int getTotalData() {
		return TotalData;
	}

	public void setTotalData(int totalData) {
		TotalData = totalData;
	}

	public int getSpeed() {
		return Speed;
	}

	public void setSpeed(int speed) {
		Speed = speed;
	}
}
