/*
 * Declares a Retrofit call that goes straight to the Instagram API for a tag's recent media,
 * delivering the parsed jInstagram TagMediaFeed through an asynchronous callback instead of a
 * return value.
 */
package com.dorvilix.repost.common.api.biz;

import com.dorvilix.repost.common.api.core.DevEndPoint;
import com.dorvilix.repost.common.api.core.EndPoint;

import org.jinstagram.entity.tags.TagMediaFeed;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

@EndPoint("https://api.instagram.com")
@DevEndPoint("https://api.instagram.com")
public interface DirectInstagramService {

    /**
     * The tag name fills the path segment; Retrofit leaves a null query value off the URL, so a
     * first page can pass null for maxId.
     */
    @GET("/v1/tags/{tag-name}/media/recent/")
    public void getRecentMediaByTag(@Path("tag-name") String tagName,
                                    @Query("access_token") String accessToken, @Query("max_tag_id") String maxId, @Query("count") String count,
                                    Callback<TagMediaFeed> callback);
}
