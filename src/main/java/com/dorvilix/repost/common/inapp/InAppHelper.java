/*
 * Runs consumable in-app purchases on top of IabHelper. The constructor keeps only the purchase
 * configs from RepostActivity.InAppPurchaseList whose type starts with "0", then starts setup. A
 * successful setup queries inventory, and each owned item from that list is consumed. InAppClick
 * stores the chosen product id in mProduct_id and launches the purchase flow. When a consumption
 * succeeds for that product, a preference flag is set by its purchase type, the listener gets
 * "0000", all four flags are sent to the server, and the server callback clears mProduct_id.
 */
package com.dorvilix.repost.common.inapp;

import android.app.Activity;

import com.dorvilix.repost.activity.RepostActivity;
import com.dorvilix.repost.api.model.client.Common;
import com.dorvilix.repost.api.model.client.PurchaseConfig;
import com.dorvilix.repost.common.constants.Constants;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.inapp.utils.IabHelper;
import com.dorvilix.repost.common.inapp.utils.IabResult;
import com.dorvilix.repost.common.inapp.utils.Inventory;
import com.dorvilix.repost.common.inapp.utils.Purchase;
import com.dorvilix.repost.common.listener.InAppListener;
import com.dorvilix.repost.common.utils.BLog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InAppHelper {
    final String TAG = getClass().getSimpleName();

    /**
     * Request code passed to launchPurchaseFlow, so the purchase flow's activity result can be
     * told apart from other results.
     */
    public static final int RC_REQUEST = 10001;

    private IabHelper mHelper;

    private InAppListener mInAppListener;

    /**
     * Product picked by the last InAppClick. Only the consume callback for this product provisions
     * anything, and either server reply sets it back to null.
     */
    private String mProduct_id;

    /**
     * Set to true only when a finished purchase's SKU equals mProduct_id. It can also be reset
     * from outside through setPurchaseComplete.
     */
    private boolean isPurchaseComplete = false;

    /**
     * Subset of purchase configs whose type begins with "0", such as "0001" through "0004" handled
     * by the consume switch. Both inventory consumption and provisioning search only this list.
     */
    private List<PurchaseConfig> mItemList = new ArrayList<>();

    private Activity activity;

    public InAppHelper(Activity activity, InAppListener inAppListener) {
        this.activity = activity;
        this.mInAppListener = inAppListener;
        // The static list must already be filled before construction, and every entry needs a
        // non-null purchase type, or startsWith throws.
        for (PurchaseConfig item : RepostActivity.InAppPurchaseList) {
            if (item.getPurchase_type().startsWith("0")) {
                mItemList.add(item);
            }
        }
        // Runs after the filtering because the inventory callback started from here walks
        // mItemList.
        init();
    }


    public void init() {
        mHelper = new IabHelper(activity, Constants.IN_APP_PUBLIC_KEY);

        if(mHelper != null) {
            mHelper.enableDebugLogging(false);

            //setup 시작
            mHelper.startSetup(mIabSetupFinished);
        }
        BLog.d(TAG, "start time : " + System.currentTimeMillis());
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    public void setPurchaseComplete(boolean purchaseComplete) {
        isPurchaseComplete = purchaseComplete;
    }

    public boolean isPurchaseComplete() {
        return isPurchaseComplete;
    }

    IabHelper.OnIabSetupFinishedListener
            mIabSetupFinished = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            if (result.isSuccess()) {
                BLog.d(TAG, "Setup successful. Querying inventory.");
                // Inventory is queried only after a successful setup, so mGotInventoryListener
                // never runs on a failed setup.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        }


    };

    IabHelper.QueryInventoryFinishedListener
            mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            BLog.d(TAG, "Query inventory finished.result : " + result + " / inventory : " + inventory);
            BLog.d(TAG, "Query inventory finished.");
            BLog.d(TAG, "end time : " + System.currentTimeMillis());
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // For each filtered item, getPurchase returns null unless the product is owned. Every
            // owned one gets its own consumeAsync call, and each result comes back through
            // mConsumeFinishedListener.
            for(int i = 0; i<mItemList.size(); i++){
                Purchase gasPurchase = inventory.getPurchase(mItemList.get(i).getProduct_id());
                if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                    BLog.d(TAG, "We have gas. Consuming it.");
                    mHelper.consumeAsync(inventory.getPurchase(mItemList.get(i).getProduct_id()), mConsumeFinishedListener);
                }
            }
        }
    };

    /**
     * Grants a feature only for a successful consumption, and only for the list entry whose
     * product id equals mProduct_id. If mProduct_id is null, nothing matches and nothing is
     * granted.
     */
    IabHelper.OnConsumeFinishedListener
            mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            BLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                BLog.d(TAG, "Consumption successful. Provisioning.");

                for(int i = 0; i < mItemList.size(); i++){
                    if(mItemList.get(i).getProduct_id().equals(mProduct_id)) {

                        // Maps the purchase type to a preference key set to "Y". Any other type
                        // starting with "0" sets no flag but still notifies the listener and syncs
                        // with the server.
                        switch (mItemList.get(i).getPurchase_type()) {
                            case "0001":
                                AppContext.getAppPref("account").edit().putString("caption", "Y").commit();
                                break;
                            case "0002":
                                AppContext.getAppPref("account").edit().putString("author", "Y").commit();
                                break;
                            case "0003":
                                AppContext.getAppPref("account").edit().putString("watermark", "Y").commit();
                                break;
                            case "0004":
                                AppContext.getAppPref("account").edit().putString("fullpkg", "Y").commit();
                                break;
                        }
                        mInAppListener.onInAppComplete("0000");

                        // Sends all four flags, using "N" for any not yet set, so the server
                        // receives the whole entitlement state after every provisioned
                        // consumption.
                        AppContext.getRepostService().setPurchase(AppContext.getAppPrefIdOfAccount(),
                                AppContext.getAppPref("account").getString("fullpkg", "N"),
                                AppContext.getAppPref("account").getString("caption", "N"),
                                AppContext.getAppPref("account").getString("author", "N"),
                                AppContext.getAppPref("account").getString("watermark", "N"), new Callback<Common>() {
                                    @Override
                                    public void success(Common common, Response response) {
                                        // Cleared on both success and failure, so one product
                                        // selection is provisioned at most once per InAppClick.
                                        mProduct_id = null;
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        mProduct_id = null;
                                    }
                                });
                    }
                }
            }

            BLog.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Checks the outcome of a launched purchase flow and only records completion. It grants
     * nothing itself, because provisioning happens in the consume callback.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            BLog.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                BLog.d(TAG, "결제취소");
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                BLog.d(TAG, "보안실패");
                return;
            }

            // A purchase for a SKU other than the one last clicked leaves isPurchaseComplete
            // unchanged.
            if (purchase.getSku().equals(mProduct_id)) {
                BLog.d(TAG, "결제성공");
                isPurchaseComplete = true;
            }
        }
    };

    /**
     * Stores the product before launching so the purchase and consume callbacks can compare
     * against it. Any exception is logged and swallowed, and mProduct_id stays set.
     */
    public void InAppClick(String product_id) {
        try {
            mProduct_id = product_id;
            // "repost_inapp" is passed as the payload string attached to the purchase.
            mHelper.launchPurchaseFlow(activity, product_id, RC_REQUEST, mPurchaseFinishedListener, "repost_inapp");
        } catch (Exception e) {
            BLog.e(TAG, e);
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * Forwards to IabHelper.dispose. mHelper itself stays assigned.
     */
    public void dispose() {
        mHelper.dispose();
    }
}
