/*
 * Server response wrapper for a list of user feed entries paired with a Pagination object, added
 * to the fields inherited from Common; the setters store the given references without copying.
 */
package com.dorvilix.repost.api.model.client;

import com.dorvilix.repost.api.model.insta.common.Pagination;
import com.dorvilix.repost.api.model.insta.users.feed.UserFeedData;

import java.util.List;

public class UserInfo extends Common {
	private List<UserFeedData>    userFeedDatas         ;
	private Pagination            pagination		    ;

	public List<UserFeedData> getUserFeedDatas() {
		return userFeedDatas;
	}

	public void setUserFeedDatas(List<UserFeedData> userFeedDatas) {
		this.userFeedDatas = userFeedDatas;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
}
