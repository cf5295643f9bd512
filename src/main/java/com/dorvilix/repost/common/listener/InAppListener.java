/*
 * Callback that InAppHelper calls with "0000" once a purchase has been provisioned.
 */
package com.dorvilix.repost.common.listener;

public interface InAppListener {
    void onInAppComplete(String resultCode);
}
