package com.dorvilix.repost.api.model.insta.common;

/**
 * Instagram's Pagination as the server sends it, with jInstagram's field names.
 */
public class Pagination extends org.jinstagram.entity.common.Pagination {
}
