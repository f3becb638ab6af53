package com.weltaria.jtpano.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store: the logged-in user (one row), the panos and tours of the accounts and
 * the binds between tours and panos. Panos are keyed by their Thumbnail, tours by their uuid.
 * Uploaded: 0 waiting fish-eye shot, 1 local import, 2 upload done, 3 plain copy of the server,
 * 4 edited, below 0 to be deleted on the server. Counts and states are INTEGER columns and the
 * rest TEXT, so a value put as int or as text reads back with getInt and getString alike. One
 * instance is shared by the UI, AsyncTask and HandlerThread threads, hence synchronized.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "jtpano.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_USER = "user";
	private static final String TABLE_PANO = "pano";
	private static final String TABLE_TOUR = "tour";
	private static final String TABLE_BIND = "bind";

	/** Uploaded value of a row that is only a copy of the server. */
	private static final String SERVER_COPY = "3";

	private boolean closed;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " AccountID INTEGER, UserKey TEXT, NickName TEXT, Email TEXT, Photo TEXT,"
				+ " ContactEmail TEXT, Country TEXT, State TEXT, City TEXT, ZipCode TEXT,"
				+ " Address TEXT, Gender TEXT, Mobile TEXT, Intro TEXT, PushToken TEXT,"
				+ " Version TEXT, PanoCount INTEGER, TourCount INTEGER, ViewCount INTEGER,"
				+ " FollowerCount INTEGER, FollowingCount INTEGER, NewCommentCount INTEGER,"
				+ " NewFollowerCount INTEGER, HasLensCode INTEGER, LensCode TEXT,"
				+ " PanoLogoType INTEGER, PanoLogoUrl TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_PANO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " AccountID INTEGER, PanoID TEXT, LocalPanoID TEXT, Guid TEXT, PanoSN TEXT,"
				+ " PanoName TEXT, PanoDetail TEXT, Thumbnail TEXT, ThumbnailUrl TEXT,"
				+ " PanoPath TEXT, PanoPathSmall TEXT, PanoUrl TEXT, PhotoUrl TEXT, Infourl TEXT,"
				+ " Html5Link TEXT, FlashLink TEXT, SharePwd TEXT, ShootTime TEXT,"
				+ " CreateTime TEXT, ModifyTime TEXT, AuthorName TEXT, Address TEXT, GisX TEXT,"
				+ " GisY TEXT, IsDisplayLocation INTEGER, IsVideo INTEGER, VideoType TEXT,"
				+ " PanoType INTEGER, FromWhere TEXT, IsPublic INTEGER, ViewCount INTEGER,"
				+ " RecommendCount INTEGER, IsRecommend INTEGER, CommentCount INTEGER,"
				+ " CollectCount INTEGER, ShareCount INTEGER, IsCollected INTEGER,"
				+ " Single INTEGER, Uploaded INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_TOUR + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " uuid TEXT, LocalTourID TEXT, tourID INTEGER, tourSN TEXT, AccountID INTEGER,"
				+ " tourName TEXT, tourDetail TEXT, tourType INTEGER, tourState TEXT,"
				+ " tourFacePano TEXT, PanoCount INTEGER, panoList TEXT, houseID TEXT,"
				+ " houseName TEXT, houseArea TEXT, houseType TEXT, AgentID TEXT, AgentName TEXT,"
				+ " AgentPhone TEXT, FlashLink TEXT, Html5Link TEXT, SharePwd TEXT,"
				+ " CreateTime TEXT, ModifyTime TEXT, CommentCount INTEGER,"
				+ " CollectCount INTEGER, ShareCount INTEGER, ViewCount INTEGER,"
				+ " RecommendCount INTEGER, IsCollected INTEGER, IsRecommend INTEGER,"
				+ " FromWhere TEXT, IsPublic INTEGER, Uploaded INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_BIND + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " TourUUID TEXT, PanoID TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void close() {
		super.close();
		closed = true;
	}

	/**
	 * True once close() has run; the caller then opens a new helper.
	 */
	public synchronized boolean isClose() {
		return closed;
	}

	private Cursor select(String table, String selection, String... args) {
		return getReadableDatabase().query(table, null, selection, args, null, null, "_id");
	}

	// ---- user ----

	public synchronized Cursor queryUser() {
		return select(TABLE_USER, null);
	}

	public synchronized long insertUser(ContentValues values) {
		return getWritableDatabase().insert(TABLE_USER, null, values);
	}

	public synchronized int updateUser(ContentValues values) {
		return getWritableDatabase().update(TABLE_USER, values, null, null);
	}

	public synchronized int deleteUser() {
		return getWritableDatabase().delete(TABLE_USER, null, null);
	}

	// ---- pano ----

	public synchronized long insert(ContentValues values) {
		return getWritableDatabase().insert(TABLE_PANO, null, values);
	}

	public synchronized int update(ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(TABLE_PANO, values, whereClause, whereArgs);
	}

	public synchronized int update(ContentValues values, String thumbnail) {
		return update(values, "Thumbnail=?", new String[] { thumbnail });
	}

	public synchronized int updateForLocalPanoID(ContentValues values, String localPanoID) {
		return update(values, "LocalPanoID=?", new String[] { localPanoID });
	}

	/**
	 * Every pano of the account, pending deletes included, oldest first.
	 */
	public synchronized Cursor query(int accountID) {
		return select(TABLE_PANO, "AccountID=?", String.valueOf(accountID));
	}

	/**
	 * The panos of the account that the list shows (not pending delete), oldest first, so the
	 * positions match those of MyActivity's list.
	 */
	public synchronized Cursor queryPano(int accountID) {
		return select(TABLE_PANO, "AccountID=? AND Uploaded>=0", String.valueOf(accountID));
	}

	/**
	 * The same rows as queryPano; the edit list sorts out those not yet uploaded itself.
	 */
	public synchronized Cursor queryPano2(int accountID) {
		return queryPano(accountID);
	}

	public synchronized Cursor queryForUrl(String thumbnail) {
		return select(TABLE_PANO, "Thumbnail=?", thumbnail);
	}

	public synchronized Cursor queryLocalPanoID(String localPanoID) {
		return select(TABLE_PANO, "LocalPanoID=?", localPanoID);
	}

	/**
	 * By the server's PanoID, as the binds hold it.
	 */
	public synchronized Cursor queryforPanoid(String panoID) {
		return select(TABLE_PANO, "PanoID=?", panoID);
	}

	public synchronized int deleteForUrl(String thumbnail) {
		return getWritableDatabase().delete(TABLE_PANO, "Thumbnail=?", new String[] { thumbnail });
	}

	/**
	 * Drops the account's plain server copies before a fresh list is stored. Rows that exist
	 * only here (waiting, uploading, edited or pending delete) stay.
	 */
	public synchronized int deletePano(int accountID) {
		return getWritableDatabase().delete(TABLE_PANO, "AccountID=? AND Uploaded=?",
				new String[] { String.valueOf(accountID), SERVER_COPY });
	}

	// ---- tour ----

	public synchronized long insertTours(ContentValues values) {
		return getWritableDatabase().insert(TABLE_TOUR, null, values);
	}

	public synchronized int updateTour(ContentValues values, String uuid) {
		return getWritableDatabase().update(TABLE_TOUR, values, "uuid=?", new String[] { uuid });
	}

	public synchronized int updateFacePanoid(ContentValues values, String uuid) {
		return updateTour(values, uuid);
	}

	public synchronized Cursor queryTours(int accountID) {
		return select(TABLE_TOUR, "AccountID=?", String.valueOf(accountID));
	}

	public synchronized Cursor queryTourForuuid(String uuid) {
		return select(TABLE_TOUR, "uuid=?", uuid);
	}

	/**
	 * A tour from the server is stored with its LocalTourID as uuid, which is the uuid of the
	 * device that made it.
	 */
	public synchronized Cursor queryTourId(String localTourID) {
		return select(TABLE_TOUR, "uuid=?", localTourID);
	}

	public synchronized int deleteTour(String uuid) {
		return getWritableDatabase().delete(TABLE_TOUR, "uuid=?", new String[] { uuid });
	}

	/**
	 * Like deletePano: only the account's plain server copies go, unsynced tours stay.
	 */
	public synchronized int deleteTour(int accountID) {
		return getWritableDatabase().delete(TABLE_TOUR, "AccountID=? AND Uploaded=?",
				new String[] { String.valueOf(accountID), SERVER_COPY });
	}

	// ---- bind (tour - pano) ----

	public synchronized long insertBind(ContentValues values) {
		return getWritableDatabase().insert(TABLE_BIND, null, values);
	}

	/**
	 * The binds of a tour in the order they were written, which is the tour's order.
	 */
	public synchronized Cursor queryBindUuid(String tourUuid) {
		return select(TABLE_BIND, "TourUUID=?", tourUuid);
	}

	public synchronized int deleteBindForTour(String tourUuid) {
		return getWritableDatabase().delete(TABLE_BIND, "TourUUID=?", new String[] { tourUuid });
	}

	public synchronized int deleteTourinBind(String tourUuid) {
		return deleteBindForTour(tourUuid);
	}

	public synchronized int deleteBindForPanoid(String panoID) {
		return getWritableDatabase().delete(TABLE_BIND, "PanoID=?", new String[] { panoID });
	}
}
