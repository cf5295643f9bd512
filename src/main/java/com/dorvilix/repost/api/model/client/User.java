/*
 * Account record returned by the service. It adds no result code of its own; the code that
 * SplashActivity checks before using the record comes from Common. SplashActivity copies most of
 * these strings into the "account" preferences, but num, id, insertdt and useyn are not among
 * them.
 */
package com.dorvilix.repost.api.model.client;

public class User extends Common {
	/**
	 * The only numeric field; it defaults to 0 when never set, unlike the String fields, which
	 * default to null.
	 */
	private int num;
	private String id;
	private String username;
	private String profileurl;
	private String instagram_access_token;
	/**
	 * Kept as a String; SplashActivity stores it by concatenating with an empty string, so a null
	 * here is saved as the text "null".
	 */
	private String notificationyn;
	/**
	 * This and the three remove_*_purchase_yn flags are raw strings that SplashActivity stores
	 * unchanged under the keys fullpkg, caption, author and watermark.
	 */
	private String fullpkg_purchase_yn;
	private String remove_caption_purchase_yn;
	private String remove_author_purchase_yn;
	private String remove_watermark_purchase_yn;
	private String gcm_registration_id;
	/**
	 * Kept as plain text; no date parsing or format check happens in this class.
	 */
	private String insertdt;
	private String useyn;

	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getProfileurl() {
		return profileurl;
	}
	public void setProfileurl(String profileurl) {
		this.profileurl = profileurl;
	}
	public String getInstagram_access_token() {
		return instagram_access_token;
	}
	public void setInstagram_access_token(String instagram_access_token) {
		this.instagram_access_token = instagram_access_token;
	}
	public String getNotificationyn() {
		return notificationyn;
	}
	public void setNotificationyn(String notificationyn) {
		this.notificationyn = notificationyn;
	}
	public String getFullpkg_purchase_yn() {
		return fullpkg_purchase_yn;
	}
	public void setFullpkg_purchase_yn(String fullpkg_purchase_yn) {
		this.fullpkg_purchase_yn = fullpkg_purchase_yn;
	}
	public String getRemove_caption_purchase_yn() {
		return remove_caption_purchase_yn;
	}
	public void setRemove_caption_purchase_yn(String remove_caption_purchase_yn) {
		this.remove_caption_purchase_yn = remove_caption_purchase_yn;
	}
	public String getRemove_author_purchase_yn() {
		return remove_author_purchase_yn;
	}
	public void setRemove_author_purchase_yn(String remove_author_purchase_yn) {
		this.remove_author_purchase_yn = remove_author_purchase_yn;
	}
	public String getRemove_watermark_purchase_yn() {
		return remove_watermark_purchase_yn;
	}
	public void setRemove_watermark_purchase_yn(String remove_watermark_purchase_yn) {
		this.remove_watermark_purchase_yn = remove_watermark_purchase_yn;
	}
	public String getGcm_registration_id() {
		return gcm_registration_id;
	}
	public void setGcm_registration_id(String gcm_registration_id) {
		this.gcm_registration_id = gcm_registration_id;
	}
	public String getUseyn() {
		return useyn;
	}
	public void setUseyn(String useyn) {
		this.useyn = useyn;
	}
	public String getInsertdt() {
		return insertdt;
	}
	public void setInsertdt(String insertdt) {
		this.insertdt = insertdt;
	}
}
