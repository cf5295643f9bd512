/*
 * Server response wrapper holding one UserInfoData value alongside the fields inherited from
 * Common.
 */
package com.dorvilix.repost.api.model.client;

import com.dorvilix.repost.api.model.insta.users.basicinfo.UserInfoData;

public class UserDetailInfo extends Common {
	private UserInfoData userInfoData;

	public UserInfoData getUserInfoData() {
		return userInfoData;
	}

	public void setUserInfoData(UserInfoData userInfoData) {
		this.userInfoData = userInfoData;
	}
}
