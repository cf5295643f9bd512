package com.dorvilix.repost.api.model.insta.users.basicinfo;

/**
 * Instagram's user info as the server sends it; the screens read only its counts.
 */
public class UserInfoData {
	private Counts counts;

	public Counts getCounts() {
		return counts;
	}
}
