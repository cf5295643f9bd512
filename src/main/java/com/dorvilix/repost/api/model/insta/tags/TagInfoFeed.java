/*
 * Holds a single tag lookup response: a Meta block and one TagInfoData object, both set through
 * plain accessors, with toString printing them together for logging.
 */
package com.dorvilix.repost.api.model.insta.tags;

import com.dorvilix.repost.api.model.insta.common.Meta;

public class TagInfoFeed {

    private Meta meta;

    private TagInfoData data;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public TagInfoData getData() {
        return data;
    }

    public void setData(TagInfoData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return String.format("TagInfoFeed [meta=%s, data=%s]", meta, data);
    }
}
