/*
 * Plain holder of a tour's values, with a getter for every field and setters for most. HouseID,
 * the agent fields, CreateTime, ModifyTime, FromWhere, IsCollected, IsRecommend and the comment,
 * collect, share, view and recommend counts have getters only. It implements Serializable with a
 * fixed serialVersionUID, so a whole TourView can be written and restored. There is no constructor
 * besides the default, so every field starts as null or 0 until a setter or deserialization fills
 * it.
 */
package com.weltaria.jtpano.entity;

import java.io.Serializable;

/**
 * A tour: the server's tour record (field names are its JSON keys, also those of
 * TourUploadBatch) and the tour table row. PanoList holds the pano ids joined with ",";
 * TourType 0 is a tour, 1 a house. Uuid and Uploaded belong to this device only.
 */
public class TourView implements Serializable {

	/**
	 * Fixed, so a serialized tour stays readable across builds while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The server id is an int, while LocalTourID is text.
	 */
	private int TourID;
	private String TourSN;
	private String LocalTourID;
	private String Uuid;
	private String TourName;
	private String TourDetail;
	/**
	 * Nothing here checks the value, so numbers other than 0 and 1 pass through unchanged.
	 */
	private int TourType;
	private String HouseID;
	private String HouseName;
	private String HouseArea;
	private String HouseType;
	private int AccountID;
	private String AgentID;
	private String AgentName;
	private String AgentPhone;
	private String TourFacePano;
	/**
	 * Kept apart from PanoList, and neither setter changes the other: a PanoList of "12,15,20"
	 * leaves PanoCount at whatever was set.
	 */
	private int PanoCount;
	private String PanoList;
	private String FlashLink;
	private String Html5Link;
	private String SharePwd;
	private String CreateTime;
	private String ModifyTime;
	private int CommentCount;
	private int CollectCount;
	private int ShareCount;
	private int ViewCount;
	private int RecommendCount;
	private int IsCollected;
	private int IsRecommend;
	private String FromWhere;
	/**
	 * An int flag, 0 by default.
	 */
	private int IsPublic;
	/**
	 * Starts at 0 and changes only through setUploaded.
	 */
	private int Uploaded;

	public int getTourID() {
		return TourID;
	}

	public void setTourID(int tourID) {
		TourID = tourID;
	}

	public String getTourSN() {
		return TourSN;
	}

	public void setTourSN(String tourSN) {
		TourSN = tourSN;
	}

	public String getLocalTourID() {
		return LocalTourID;
	}

	public void setLocalTourID(String localTourID) {
		LocalTourID = localTourID;
	}

	public String getUuid() {
		return Uuid;
	}

	public void setUuid(String uuid) {
		Uuid = uuid;
	}

	public String getTourName() {
		return TourName;
	}

	public void setTourName(String tourName) {
		TourName = tourName;
	}

	public String getTourDetail() {
		return TourDetail;
	}

	public void setTourDetail(String tourDetail) {
		TourDetail = tourDetail;
	}

	public int getTourType() {
		return TourType;
	}

	public void setTourType(int tourType) {
		TourType = tourType;
	}

	public String getHouseID() {
		return HouseID;
	}

	public String getHouseName() {
		return HouseName;
	}

	public void setHouseName(String houseName) {
		HouseName = houseName;
	}

	public String getHouseArea() {
		return HouseArea;
	}

	public void setHouseArea(String houseArea) {
		HouseArea = houseArea;
	}

	public String getHouseType() {
		return HouseType;
	}

	public void setHouseType(String houseType) {
		HouseType = houseType;
	}

	public int getAccountID() {
		return AccountID;
	}

	public void setAccountID(int accountID) {
		AccountID = accountID;
	}

	public String getAgentID() {
		return AgentID;
	}

	public String getAgentName() {
		return AgentName;
	}

	public String getAgentPhone() {
		return AgentPhone;
	}

	public String getTourFacePano() {
		return TourFacePano;
	}

	public void setTourFacePano(String tourFacePano) {
		TourFacePano = tourFacePano;
	}

	public int getPanoCount() {
		return PanoCount;
	}

	public void setPanoCount(int panoCount) {
		PanoCount = panoCount;
	}

	public String getPanoList() {
		return PanoList;
	}

	/**
	 * Takes the joined string as it is; the ids are neither split nor checked here.
	 */
	public void setPanoList(String panoList) {
		PanoList = panoList;
	}

	public String getFlashLink() {
		return FlashLink;
	}

	public void setFlashLink(String flashLink) {
		FlashLink = flashLink;
	}

	public String getHtml5Link() {
		return Html5Link;
	}

	public void setHtml5Link(String html5Link) {
		Html5Link = html5Link;
	}

	public String getSharePwd() {
		return SharePwd;
	}

	public void setSharePwd(String sharePwd) {
		SharePwd = sharePwd;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getModifyTime() {
		return ModifyTime;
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

	public int getViewCount() {
		return ViewCount;
	}

	public int getRecommendCount() {
		return RecommendCount;
	}

	public int getIsCollected() {
		return IsCollected;
	}

	public int getIsRecommend() {
		return IsRecommend;
	}

	public String getFromWhere() {
		return FromWhere;
	}

	public int getIsPublic() {
		return IsPublic;
	}

	public void setIsPublic(int isPublic) {
		IsPublic = isPublic;
	}

	public int getUploaded() {
		return Uploaded;
	}

	public void setUploaded(int uploaded) {
		Uploaded = uploaded;
	}
}
