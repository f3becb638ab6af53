package com.weltaria.jtpano.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.controller.UMSocialService;
import com.weltaria.jtpano.R;
import com.weltaria.jtpano.entity.PanoNet;
import com.weltaria.jtpano.entity.TourView;
import com.weltaria.jtpano.my.EditNameCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers: server reply fields, the offline page cache, local pano files, bitmaps and the
 * popups of the play and edit screens.
 */
public class PanoUtils {

	/**
	 * Offline pages of pano and tour lists, one Gson JSON entry per page key.
	 */
	private static final String PANO_PAGES = "pano_pages";
	private static final String TOUR_PAGES = "tour_pages";

	/**
	 * RetState of a reply as text, e.g. "0" while stitching and "1" when done.
	 */
	public static String getProFromJson(String json) throws JSONException {
		return new JSONObject(json).getString("RetState");
	}

	public static String getTurlFromJson(String json) throws JSONException {
		return new JSONObject(json).getJSONObject("o").getString("thumbnailUrl");
	}

	public static String getUrlFromJson(String json) throws JSONException {
		return new JSONObject(json).getJSONObject("o").getString("pano2kT1kUrl");
	}

	public static InputStream getImageStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(url + " " + conn.getResponseCode());
		}
		return conn.getInputStream();
	}

	/**
	 * Parameters of a fish-eye upload; the keys of PanoUtils2's map without Lang and direction.
	 */
	public static Map<String, String> getMap(int imagecode, String panoname,
			String guid, int AppType, String deviceid, String AppName,
			String AppVersion, String x, String y, String DoAccountID,
			String UserKey, String PanoLogoType, String PanoLogoUrl,
			int IsPublic, int imageNum) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("panoname", panoname);
		params.put("panodesc", " ");
		params.put("imagetype", AppType + "");
		params.put("imagenum", imageNum + "");
		params.put("upimagename", panoname);
		params.put("x", x);
		params.put("y", y);
		params.put("hellokey", "YOUR_APP_KEY");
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

	public static void saveObject(Context context, String key, List<PanoNet> list) {
		SharedPreferences sp = context.getSharedPreferences(PANO_PAGES, Context.MODE_PRIVATE);
		sp.edit().putString(key, new Gson().toJson(list)).commit();
	}

	/**
	 * The page saved under key, or null when none is.
	 */
	public static List<PanoNet> getObjectInfo(Context context, String key) {
		String json = context.getSharedPreferences(PANO_PAGES, Context.MODE_PRIVATE).getString(key, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, new TypeToken<List<PanoNet>>() {}.getType());
	}

	public static void saveObjectTour(Context context, String key, List<TourView> list) {
		SharedPreferences sp = context.getSharedPreferences(TOUR_PAGES, Context.MODE_PRIVATE);
		sp.edit().putString(key, new Gson().toJson(list)).commit();
	}

	public static List<TourView> getObjectInfoTour(Context context, String key) {
		String json = context.getSharedPreferences(TOUR_PAGES, Context.MODE_PRIVATE).getString(key, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, new TypeToken<List<TourView>>() {}.getType());
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Removes the pano row with this thumbnail and its files: the local copy under Images, and
	 * for a local thumbnail the thumbnail itself and its fish-eye shots.
	 */
	public static void deleteItem(String thumbnail, Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		helper.deleteForUrl(thumbnail);
		helper.close();
		new File(SDCardUtil.getImageName2(thumbnail)).delete();
		if (thumbnail.indexOf("http") == -1) {
			new File(thumbnail).delete();
			SDCardUtil.deleteFishEye(thumbnail);
		}
	}

	/**
	 * A local file for the thumbnail: the thumbnail itself when it is local, otherwise the copy
	 * that panoToSdcard stored for it.
	 */
	public static String getThumburl(String thumbnail) {
		if (thumbnail.indexOf("http") == -1) {
			return thumbnail;
		}
		return SDCardUtil.getImageName2(thumbnail);
	}

	/**
	 * Enables or disables the button; a disabled one shows its icon in gray.
	 */
	public static void setImageButtonEnabled(Context context, boolean enabled,
			ImageButton item, int iconResId) {
		item.setEnabled(enabled);
		if (enabled) {
			item.setImageResource(iconResId);
		} else {
			item.setImageBitmap(toGrayscale(BitmapFactory.decodeResource(context.getResources(), iconResId)));
		}
	}

	/**
	 * Crops the bitmap to the circle in its center square.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Rounds the corners by a twentieth of the shorter side; null stays null.
	 */
	public static Bitmap toCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 20f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * A gray copy of the bitmap; null stays null.
	 */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/**
	 * The edit screen's menu: copy the link (execute1) or save the image to the gallery
	 * (execute2); both callbacks dismiss the popup themselves.
	 */
	public static PopupWindow makePopup(Activity activity, final EditNameCallBack call) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_edit, null);
		final PopupWindow popup = makeWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.findViewById(R.id.popup_copy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call.execute1();
			}
		});
		view.findViewById(R.id.popup_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call.execute2();
			}
		});
		view.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}

	/**
	 * The share chooser; the service shares what it holds at the time of the tap.
	 */
	public static PopupWindow makePopupWindow(final Activity activity, final UMSocialService controller) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
		final PopupWindow popup = makeWindow(view, ViewGroup.LayoutParams.MATCH_PARENT);
		view.findViewById(R.id.popup_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				controller.openShare(activity, false);
			}
		});
		view.findViewById(R.id.popup_share_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}

	/**
	 * The album tip; OK sets "albumtips" so it is not shown again.
	 */
	public static PopupWindow makePopupAlbum(final Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_album, null);
		final PopupWindow popup = makeWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.findViewById(R.id.popup_album_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sp = activity.getSharedPreferences("com.weltaria.jtpano", Context.MODE_PRIVATE);
				sp.edit().putBoolean("albumtips", true).commit();
				popup.dismiss();
			}
		});
		return popup;
	}

	private static PopupWindow makeWindow(View view, int width) {
		PopupWindow popup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the window dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		return popup;
	}
}
