/*
 * Turns an image path into its parent folder name, e.g. /sdcard/DCIM/Camera/a.jpg gives Camera.
 */
package com.weltaria.jtpano.album;

public class Util {

	public static String getDir(String path) { // 获取系统相册中指定图片所属文件夹
		String file = path.substring(0, path.lastIndexOf('/'));
		String file_name = file.substring(file.lastIndexOf('/') + 1, file.length());
		return file_name;
	}

}
