/*
 * Server response wrapper for a list of media feed items paired with a Pagination object, both
 * added to the fields inherited from Common; the setters store the given references without
 * copying them.
 */
package com.dorvilix.repost.api.model.client;

import com.dorvilix.repost.api.model.insta.common.Pagination;
import com.dorvilix.repost.api.model.insta.users.feed.MediaFeedData;

import java.util.List;

public class MediaInfo extends Common {
	private List<MediaFeedData>    mediaFeedDatas   ;
	private Pagination             pagination       ;

	public List<MediaFeedData> getMediaFeedDatas() {
		return mediaFeedDatas;
	}

	public void setMediaFeedDatas(List<MediaFeedData> mediaFeedDatas) {
		this.mediaFeedDatas = mediaFeedDatas;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
}
