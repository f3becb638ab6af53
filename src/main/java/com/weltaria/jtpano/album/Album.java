/*
 * Plain holder for one album: folder name, photo count as text, cover path, media id.
 */
package com.weltaria.jtpano.album;

public class Album {

	public int id;
	public String mName;
	public String mNum;
	public String mCoverUrl;

}
