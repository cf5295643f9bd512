/*
 * Holds a tag search response: a Meta block plus a list of TagInfoData entries mapped from the
 * JSON "data" key, exposed through plain getters and setters.
 */
package com.dorvilix.repost.api.model.insta.tags;

import com.dorvilix.repost.api.model.insta.common.Meta;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagSearchFeed {

    private Meta meta;

    /**
     * Gson fills this list from the "data" array; with no initializer it stays null when the
     * response lacks that key.
     */
    @SerializedName("data")
    private List<TagInfoData> data;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<TagInfoData> getData() {
        return data;
    }

    public void setData(List<TagInfoData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return String.format("TagSearchFeed [meta=%s, data=%s]", meta, data);
    }

}
