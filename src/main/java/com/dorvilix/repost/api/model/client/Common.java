package com.dorvilix.repost.api.model.client;

/**
 * Base of every server response: the result code, "0000" on success (see ResultConstants).
 */
public class Common {
	private String resultCode;

	public String getResultCode() {
		return resultCode;
	}
}
