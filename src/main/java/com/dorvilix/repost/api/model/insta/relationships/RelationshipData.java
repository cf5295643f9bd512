package com.dorvilix.repost.api.model.insta.relationships;

/**
 * Instagram's RelationshipData as the server sends it, with jInstagram's field names.
 */
public class RelationshipData extends org.jinstagram.entity.relationships.RelationshipData {
}
