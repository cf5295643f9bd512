package com.dorvilix.repost.api.constants;

/**
 * Result codes and messages returned by the server. Codes are compared as strings, for example
 * "0000" for success.
 */
public class ResultConstants {
	public static final String RESULT_CODE_SUCCESS = "0000";		// 서버 결과 성공
	public static final String RESULT_CODE_FAIL = "9999";			// 서버 결과 실패
	public static final String RESULT_CODE_EXCEEDED_COIN = "0100";	// 리포스트 코인이 다 떨어졌을때
	public static final String RESULT_CODE_BAN_USER = "0101";		// 사용자가 차단됐을때
	public static final String RESULT_MSG_SUCCESS = "success";		// 서버 결과 성공 메시지
	public static final String RESULT_MSG_FAIL = "fail";			// 서버 결과 실패 메시지
	public static final String RESULT_MSG_EXCEEDED_COIN = "exceeded coin";	// 리포스트 코인이 다 떨어졌을때
	public static final String RESULT_MSG_BAN_USER = "ban user";			// 사용자가 차단됐을때
	public static final String RESULT_MSG_INSTAGRAM_LIKE_FAIL = "instagram like fail.";

	/**
	 * Sub codes for Instagram errors. Each one is paired with the message constant that follows
	 * it.
	 */
	public static final String RESULT_SUB_CODE_INVALID_ACCESS_TOKEN = "0401";
	public static final String RESULT_MSG_INVALID_ACCESS_TOKEN = "OAuthAccessTokenException: The access_token provided is invalid.";
	public static final String RESULT_SUB_CODE_REQUEST_EXCEEDED = "0429";
	public static final String RESULT_MSG_REQUEST_EXCEEDED = "The maximum number of requests per hour has been exceeded.";
	public static final String RESULT_SUB_CODE_INVALID_MEDIA = "0489";
	public static final String RESULT_MSG_INVALID_MEDIA = "Invalid media. clear remainder.";
	public static final String RESULT_MSG_INVALID_MEDIA_ID = "APINotFoundError: invalid media id";
	public static final String RESULT_SUB_CODE_CANNOT_LIKE_MEDIA = "0479";	// like 불가시 처리
	public static final String RESULT_MSG_CANNOT_LIKE_MEDIA = "APINotAllowedError: you cannot like this media";

	public static final String RESULT_SUB_CODE_INSTAGRAM_LIKE_FAIL = "0499";	// instagram fail
}
