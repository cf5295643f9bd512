/*
 * Server response wrapper holding one RelationshipData value next to the fields inherited from
 * Common.
 */
package com.dorvilix.repost.api.model.client;

import com.dorvilix.repost.api.model.insta.relationships.RelationshipData;

public class RelationshipInfo extends Common {
	private RelationshipData relationshipData;

	public RelationshipData getRelationshipData() {
		return relationshipData;
	}

	public void setRelationshipData(RelationshipData relationshipData) {
		this.relationshipData = relationshipData;
	}
}
