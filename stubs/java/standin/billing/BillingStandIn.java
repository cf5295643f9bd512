// Stand-in for Play's in-app billing service: answers as the store does for an account that pays nothing.
package standin.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "standin.billing.BUY";

    private final Context mContext;
    private final Map<String, JSONObject> mOwned = new LinkedHashMap<>();

    public BillingStandIn(Context context) {
        mContext = context;
    }

    /** Whether the account pays; only test code overrides this. */
    protected boolean pays() {
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (mOwned.containsKey(sku)) {
            b.putInt("RESPONSE_CODE", 7);
            return b;
        }
        Intent buy = new Intent(ACTION_BUY).setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    /** The store's answer to a started buy intent: fills data and returns the activity result code. */
    public int answer(Intent buyIntent, Intent data) {
        if (!pays()) {
            data.putExtra("RESPONSE_CODE", 1);
            return Activity.RESULT_CANCELED;
        }
        JSONObject p = new JSONObject();
        try {
            p.put("orderId", "standin." + UUID.randomUUID())
                    .put("packageName", buyIntent.getStringExtra("packageName"))
                    .put("productId", buyIntent.getStringExtra("sku"))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                    .put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mOwned.put(buyIntent.getStringExtra("sku"), p);
        data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", p.toString());
        return Activity.RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(mOwned.keySet());
        ArrayList<String> data = new ArrayList<>();
        for (JSONObject p : mOwned.values()) {
            data.add(p.toString());
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.values().removeIf(p -> purchaseToken.equals(p.optString("purchaseToken"))) ? 0 : 8;
    }
}
