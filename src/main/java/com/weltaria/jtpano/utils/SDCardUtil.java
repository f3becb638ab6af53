package com.weltaria.jtpano.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.weltaria.jtpano.MyActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files on the external storage, under its JTPano folder.
 */
public class SDCardUtil {

	private static String sdcard() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * The file relPath inside the folder root of the storage; its folder is made when missing.
	 * With create the empty file is made too.
	 */
	public static File getFile(String root, String relPath, boolean create) {
		File file = new File(sdcard() + File.separator + root + File.separator + relPath);
		file.getParentFile().mkdirs();
		if (create && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * A path of the storage, e.g. "/JTPano/Images/a.jpg"; a full path is taken as it is.
	 */
	public static File getFile(String path) {
		if (path.startsWith(sdcard())) {
			return new File(path);
		}
		return new File(sdcard() + path);
	}

	public static void writeFile(String root, String relPath, InputStream input) {
		try {
			write(getFile(root, relPath, false), input);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All bytes of the stream, which is closed; null when reading fails.
	 */
	public static byte[] readFile(InputStream input) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = input.read(b)) != -1) {
				output.write(b, 0, len);
			}
			input.close();
			return output.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The image decoded at 1/sampleSize, or null when the file is missing or no image.
	 */
	public static Bitmap readBitmap(String root, String relPath, int sampleSize) {
		File file = getFile(root, relPath, false);
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * The local pano file for a thumbnail, local or URL: the name the viewer looks for under
	 * Images (ImageLoader.getImageName's rule). Upload threads call this, so it leaves ImageLoader
	 * unloaded: its handler binds to the thread that loads the class.
	 */
	public static String getImageName2(String thumbnail) {
		String url = thumbnail.replace("Thumbs", "Images");
		return sdcard() + "/JTPano/Images/" + url.substring(url.indexOf("/Images/") + 8);
	}

	/**
	 * Stores a downloaded small pano where getImageName2 finds it for this thumbnail URL.
	 */
	public static void panoToSdcard(InputStream input, String thumbnailUrl) throws IOException {
		File file = new File(getImageName2(thumbnailUrl));
		file.getParentFile().mkdirs();
		write(file, input);
	}

	/**
	 * After a stitch: stores the pano, updates the row of the local thumbnail from the reply's
	 * "o" object, and puts the server thumbnail in place of the local one.
	 */
	public static void panoToSdcard(InputStream input, String thumbnail, Context context,
			String turl, String reply, DatabaseHelper helper) throws IOException, JSONException {
		JSONObject o = new JSONObject(reply).getJSONObject("o");
		panoToSdcard(input, turl);
		ContentValues values = new ContentValues();
		values.put("LocalPanoID", o.getString("panoid"));
		values.put("PanoID", o.getString("ID"));
		values.put("PanoSN", o.getString("PanoSN"));
		values.put("ThumbnailUrl", turl);
		values.put("PanoPath", o.getString("pano4kT2kUrl"));
		values.put("PanoPathSmall", o.getString("pano2kT1kUrl"));
		values.put("Html5Link", o.getString("Html5Link"));
		values.put("SharePwd", o.getString("SharePwd"));
		values.put("Uploaded", 3);
		helper.update(values, "Thumbnail=?", new String[] { thumbnail });
		write(new File(thumbnail), PanoUtils.getImageStream(turl));
	}

	/**
	 * Imports a 2:1 picture as a local pano (thumbnail, copy under Images, Uploaded 1 row), the
	 * way MyActivity does it.
	 */
	public static void panoToSdcard(String picturePath, String name, String time,
			String panoName, int accountID, Context context, int isPublic) throws IOException {
		((MyActivity) context).panoToSdcard(picturePath, name, time, panoName, accountID, context, isPublic);
	}

	/**
	 * Deletes the fish-eye shots FishEyeImages/<name>_1..4.jpg of a thumbnail Thumbs/<name>.jpg.
	 */
	public static void deleteFishEye(String thumbnail) {
		String url = thumbnail.replace("Thumbs", "FishEyeImages");
		int end = url.lastIndexOf(".jpg");
		if (end == -1) {
			return;
		}
		for (int i = 1; i <= 4; i++) {
			new File(url.substring(0, end) + "_" + i + ".jpg").delete();
		}
	}

	private static void write(File file, InputStream input) throws IOException {
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] b = new byte[4096];
			int len;
			while ((len = input.read(b)) != -1) {
				output.write(b, 0, len);
			}
		} finally {
			output.close();
			input.close();
		}
	}
}
