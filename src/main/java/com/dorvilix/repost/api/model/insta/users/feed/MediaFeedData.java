package com.dorvilix.repost.api.model.insta.users.feed;

/**
 * Instagram's MediaFeedData as the server sends it, with jInstagram's field names.
 */
public class MediaFeedData extends org.jinstagram.entity.users.feed.MediaFeedData {
}
