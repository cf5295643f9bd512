/*
 * Server response wrapper for a list of tag entries paired with a Pagination object, on top of the
 * fields inherited from Common; the setters keep the passed references as they are.
 */
package com.dorvilix.repost.api.model.client;

import com.dorvilix.repost.api.model.insta.common.Pagination;
import com.dorvilix.repost.api.model.insta.tags.TagInfoData;

import java.util.List;

public class TagInfo extends Common {
	private List<TagInfoData>      tagInfoDatas;
	private Pagination             pagination      ;

	public List<TagInfoData> getTagInfoDatas() {
		return tagInfoDatas;
	}

	public void setTagInfoDatas(List<TagInfoData> tagInfoDatas) {
		this.tagInfoDatas = tagInfoDatas;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
}
