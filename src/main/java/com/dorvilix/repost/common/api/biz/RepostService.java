package com.dorvilix.repost.common.api.biz;

import com.dorvilix.repost.api.model.client.AppInfo;
import com.dorvilix.repost.api.model.client.Common;
import com.dorvilix.repost.api.model.client.MediaDetailInfo;
import com.dorvilix.repost.api.model.client.MediaInfo;
import com.dorvilix.repost.api.model.client.RelationshipInfo;
import com.dorvilix.repost.api.model.client.TagInfo;
import com.dorvilix.repost.api.model.client.User;
import com.dorvilix.repost.api.model.client.UserDetailInfo;
import com.dorvilix.repost.api.model.client.UserInfo;
import com.dorvilix.repost.common.api.core.DevEndPoint;
import com.dorvilix.repost.common.api.core.EndPoint;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

@EndPoint("https://repost-api.example:8888/api/")
@DevEndPoint("https://repost-api.example:8888/api/")
public interface RepostService {
	
	/**
	 * 인증 코드로 회원정보 조회 
	 * @param code
	 * @param callback
	 */
	@GET("/auth/authInfo/{code}")
	public void getAuthInfo(@Path("code") String code, Callback<User> callback);
	
	/**
	 * userId 를 통해 회원정보 조회 
	 * @param userId
	 * @param callback
	 */
	@GET("/users/myInfo/{userId}")
	public void getMyInfo(@Path("userId") String userId, Callback<User> callback);
	
	/**
	 * 미디어 좋아요
	 * @param mediaId
	 * @param accessToken
	 * @param callback
	 */
	@FormUrlEncoded
	@POST("/media/likes/{mediaId}")
	public void setLikesMedia(@Path("mediaId") String mediaId, @Field("accessToken") String accessToken, Callback<Common> callback);
	
	
	/**
	 * 미디어 좋아요 취소
	 * @param mediaId
	 * @param accessToken
	 * @param callback
	 */
	@DELETE("/media/likes/{mediaId}")
	public void setLikesDeleteMedia(@Path("mediaId") String mediaId, @Query("accessToken") String accessToken, Callback<Common> callback);
	
	
	/**
	 * 내 피드 정보
	 * @param maxId
	 * @param callback
	 */
	@GET("/media/self/feed")
	public void getFeedMedia(@Query("maxId") String maxId, @Query("accessToken") String accessToken,  Callback<MediaInfo> callback);
	
	
	/**
	 * 좋아요한 미디어 정보
	 * @param callback
	 */
	@GET("/media/self/liked")
	public void getLikeMedia(@Query("maxLikeId") String maxLikeId, @Query("accessToken") String accessToken,  Callback<MediaInfo> callback);
	
	/**
	 * 인기있는 미디어 목록
	 * @param accessToken
	 * @param callback
	 */
	@GET("/media/popular")
	public void getPopularMedia(@Query("accessToken") String accessToken, Callback<MediaInfo> callback);
	
	
	/**
	 * 미디어 정보
	 * @param mediaId
	 * @param callback
	 */
	@GET("/media/{mediaId}")
	public void getMedia(@Path("mediaId") String mediaId, @Query("accessToken") String accessToken, Callback<MediaDetailInfo> callback);
	
	
	/**
	 * 유저 최신 미디어 정보 조회
	 * @param userId
	 * @param callback
	 */
	@GET("/media/recent/{userId}")
	public void getRecentMedia(@Path("userId") String userId, @Query("maxId") String maxId, @Query("accessToken") String accessToken,  Callback<MediaInfo> callback);
	
	/**
	 * 유저 정보
	 * @param userId
	 * @param callback
	 */
	@GET("/users/{userId}")
	public void getUser(@Path("userId") String userId, @Query("accessToken") String accessToken, Callback<UserDetailInfo> callback);
	
	
	/**
	 * 유저 검색 목록
	 * @param q
	 * @param callback
	 */
	@GET("/users/search")
	public void getUserSearch(@Query("q") String q, @Query("accessToken") String accessToken, Callback<UserInfo> callback);
	
	
	/**
	 * 해당 사용자의 팔로우 정보
	 * @param userId
	 * @param callback
	 */
	@GET("/users/relationship/{userId}") 
	public void getIsFollow(@Path("userId") String userId, @Query("accessToken") String accessToken, Callback<RelationshipInfo> callback);
	
	/**
	 * 해당 사용자를 팔로우 기능 호출되는 API
	 * @param userId
	 * @param action
	 * @param accessToken
	 * @param callback
	 */
	@FormUrlEncoded
	@POST("/users/relationship/{userId}") 
	public void setFollow(@Path("userId") String userId, @Field("action") String action, @Field("accessToken") String accessToken, Callback<RelationshipInfo> callback);
	
	/**
	 * 선택한 사용자의 팔로워 목록 조회
	 * @param userId
	 * @param callback
	 */
	@GET("/users/followedBy/{userId}")
	public void getFollowedBy(@Path("userId") String userId, @Query("accessToken") String accessToken, Callback<UserInfo> callback);

	/**
	 * 선택한 사용자의 팔로워 목록 다음 페이지 조회
	 * @param nurl
	 * @param callback
	 */
	@GET("/users/followedBy/more")
	public void getFollowedByMore(@Query("nurl") String nurl, @Query("accessToken") String accessToken, Callback<UserInfo> callback);

	
	
	
	/**
	 * 선택한 사용자의 '팔로잉' 목록 조회
	 * @param userId
	 * @param callback
	 */
	@GET("/users/follows/{userId}")
	public void getFollows(@Path("userId") String userId, @Query("accessToken") String accessToken, Callback<UserInfo> callback);
	
	
	/**
	 * 선택한 사용자의 '팔로잉' 목록 다음 페이지 조회
	 * @param nurl
	 * @param callback
	 */
	@GET("/users/follows/more")
	public void getFollowsMore(@Query("nurl") String nurl, @Query("accessToken") String accessToken, Callback<UserInfo> callback);
		
	
	
	
	
	/**
	 * 태그 검색
	 * @param callback
	 */
	@GET("/tags/search")
	public void getTagSearch(@Query("q") String q, @Query("accessToken") String accessToken, Callback<TagInfo> callback);
	
	
	/**
	 * 해당 테그를 기준으로 미디어 정보를 조회하게 해줌
	 * @param callback
	 */
	@GET("/tags/media/recent")
	public void getTagSearchMedia(@Query("tagName") String tagName, @Query("maxTagId") String maxTagId, @Query("accessToken") String accessToken, Callback<MediaInfo> callback);




	/**
	 * 업데이트 여부 확인
	 * @param version
	 * @param callback
	 */
	@GET("/management/appinfo/{version}")
	public void getVersion(@Path("version") String version, Callback<AppInfo> callback);


    /* 결제 정보 업데이트 */
	@FormUrlEncoded
	@POST("/purchase/{userId}")
	public void setPurchase(@Path("userId") String userId, @Field("fullPkgYn") String fullPkgYn, @Field("removeCaptionYn") String removeCaptionYn, @Field("removeAuthorYn") String removeAuthorYn, @Field("removeWatermarkYn") String removeWatermarkYn, Callback<Common> callback);


    /* GCM ID 전송 */
	@FormUrlEncoded
	@POST("/users/push/{userId}")
	public void setGcmId(@Path("userId") String userId, @Field("gcm_registration_id") String gcm_registration_id, Callback<Common> callback);


	/* Notification Setting */
	@FormUrlEncoded
	@POST("/users/notification/{userId}")
	public void setNotification(@Path("userId") String userId, @Field("notificationyn") String notificationyn, Callback<Common> callback);
}
