package com.dorvilix.repost.api.model.insta.common;

/**
 * Instagram's Meta as the server sends it, with jInstagram's field names.
 */
public class Meta extends org.jinstagram.entity.common.Meta {
}
