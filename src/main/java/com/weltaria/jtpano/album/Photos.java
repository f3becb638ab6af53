/*
 * Holds one JPEG's media-store id, used for thumbnails, and its file path.
 */
package com.weltaria.jtpano.album;

public class Photos {

	public int Thumb_Id;
	public String Thumb_Url;

}
