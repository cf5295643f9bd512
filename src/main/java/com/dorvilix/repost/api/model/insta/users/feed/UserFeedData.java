package com.dorvilix.repost.api.model.insta.users.feed;

/**
 * Instagram's UserFeedData as the server sends it, with jInstagram's field names.
 */
public class UserFeedData extends org.jinstagram.entity.users.feed.UserFeedData {
}
