/*
 * Server response wrapper carrying a single media feed item alongside the fields inherited from
 * Common.
 */
package com.dorvilix.repost.api.model.client;

import com.dorvilix.repost.api.model.insta.users.feed.MediaFeedData;

public class MediaDetailInfo extends Common {
	private MediaFeedData mediaFeedData        ;

	public MediaFeedData getMediaFeedData() {
		return mediaFeedData;
	}

	public void setMediaFeedData(MediaFeedData mediaFeedData) {
		this.mediaFeedData = mediaFeedData;
	}
}
