package com.dorvilix.repost.api.model.client;

import java.util.List;

/**
 * Version check response: the update flag (F, R, Y or other), the ad interval in minutes and the
 * purchasable items.
 */
public class AppInfo extends Common {
	private String updateFlag;
	private int adDupTime;
	private List<PurchaseConfig> purchases;

	public String getUpdateFlag() {
		return updateFlag;
	}

	public int getAdDupTime() {
		return adDupTime;
	}

	public List<PurchaseConfig> getPurchases() {
		return purchases;
	}
}
