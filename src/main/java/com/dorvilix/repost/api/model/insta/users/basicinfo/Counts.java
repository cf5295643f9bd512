package com.dorvilix.repost.api.model.insta.users.basicinfo;

/**
 * A user's media, follows and followed_by counts, named as Instagram sends them.
 */
public class Counts {
	private int media;
	private int follows;
	private int followed_by;

	public int getMedia() {
		return media;
	}

	public int getFollows() {
		return follows;
	}

	public int getFollowed_by() {
		return followed_by;
	}
}
