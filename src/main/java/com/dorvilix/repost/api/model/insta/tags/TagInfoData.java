package com.dorvilix.repost.api.model.insta.tags;

/**
 * Instagram's TagInfoData as the server sends it, with jInstagram's field names.
 */
public class TagInfoData extends org.jinstagram.entity.tags.TagInfoData {
}
