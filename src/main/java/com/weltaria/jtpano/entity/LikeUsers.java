package com.weltaria.jtpano.entity;

/**
 * A user who liked a pano.
 */
public class LikeUsers {

	private String Photo;

	public String getPhoto() {
		return Photo;
	}
}
