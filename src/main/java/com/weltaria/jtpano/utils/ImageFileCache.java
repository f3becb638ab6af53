package com.weltaria.jtpano.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Network images kept as files in JTPano/Imgcach, one per URL, named by the URL's hash code.
 */
public class ImageFileCache {

	private File getCacheFile(String url) {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/JTPano/Imgcach");
		dir.mkdirs();
		return new File(dir, String.valueOf(url.hashCode()) + ".png");
	}

	/**
	 * The cached image of the URL, or null when there is none.
	 */
	public Drawable getImage(String url) {
		File file = getCacheFile(url);
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public void saveBitmap(Drawable drawable, String url) {
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			return;
		}
		try {
			File file = getCacheFile(url);
			File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
			FileOutputStream out = new FileOutputStream(part);
			((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			part.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
