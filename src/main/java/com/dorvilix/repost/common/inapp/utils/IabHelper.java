/*
 * Wraps the Play billing service (API version 3, one-time items only) for the app. startSetup must
 * bind the service first; until its connection arrives mService is null and launchPurchaseFlow
 * throws, while the query and consume methods need it too. A purchase runs across two calls:
 * launchPurchaseFlow stores the request code and listener, and the activity must pass its
 * onActivityResult to handleActivityResult to finish it. Every result is an IabResult whose code
 * is the service's own response or one of the negative codes below; query and consume report on
 * the main looper.
 */
package com.dorvilix.repost.common.inapp.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes are made by the helper itself, so they never clash with the non-negative
     * codes the billing service returns.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private Context mContext;
    private final String mSignatureBase64;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Bound to the main looper, so query and consume listeners run on the UI thread whatever
     * thread called them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * State of the one purchase in flight; a second launch before the first returns overwrites
     * both, and the first result is then matched against the newer request code.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the service binding is not tied to the activity that
        // created the helper.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    // nothing is logged
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // dispose clears mContext; a connection arriving after it is dropped and the setup
                // listener is never called.
                if (mContext == null) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        // The code stays at 3 (billing unavailable) if no interface is obtained,
                        // and a remote failure becomes -1001.
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding is refused the listener hears at once, on this thread; otherwise it hears
        // later from onServiceConnected.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * After dispose the helper cannot be reused: mService is null, so launchPurchaseFlow throws. A
     * second call skips unbindService because mServiceConn is already null.
     */
    public void dispose() {
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mContext = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (mService == null) throw new IllegalStateException("IAB helper is not set up.");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Stored before the buy screen starts, so handleActivityResult can match its
                // result.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Only failures reach here, reported synchronously; a null listener means they are
        // dropped.
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // false tells the caller the result belongs to some other request, so it should handle it
        // itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the callback, so each purchase is reported once even if the result were
        // delivered again.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        // Cases: RESULT_OK with code 0 and data is success; RESULT_OK with data missing gives
        // -1006, RESULT_OK with an error code passes that code on; RESULT_CANCELED, as when the
        // user backs out, gives -1005; anything else gives -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                // Unparsable purchase data is reported as -1002 with no Purchase.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(
                    responseCode == BILLING_RESPONSE_RESULT_OK ? IABHELPER_UNKNOWN_PURCHASE_RESPONSE : responseCode,
                    "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The billing calls run on the calling thread and block it; only the listener call is posted
     * to the main looper.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            String continueToken = null;
            // Owned items come in pages: each reply may carry a continuation token, and the loop
            // asks again until it is null or empty.
            do {
                Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(ownedItems);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    // An error stops paging; purchases already added stay in the inventory handed
                    // to the listener.
                    break;
                }
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                for (String purchaseData : purchaseDataList) {
                    inv.addPurchase(new Purchase(purchaseData));
                }
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (continueToken != null && continueToken.length() > 0);
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(finalResult, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        IabResult result;
        // Purchase stores an empty string for a missing token, so the empty check is what catches
        // it, yielding -1007 without calling the service.
        String token = purchase.getToken();
        if (token == null || token.length() == 0) {
            result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        } else {
            try {
                // Same pattern as the inventory query: the service call blocks this thread, the
                // listener runs on the main looper.
                int response = mService.consumePurchase(3, mContext.getPackageName(), token);
                result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
            }
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }

    private int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        // A reply without RESPONSE_CODE counts as 0 (OK); the value is read as a Number so Integer
        // and Long both work, e.g. Long 1 gives 1.
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }
}
