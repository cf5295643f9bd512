// Host glue under Robolectric: registers the billing stand-in as the Play Store's billing service and answers buy intents.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.shadows.ShadowActivity;

import standin.billing.BillingStandIn;

public final class BillingHost {
    private static BillingStandIn current;

    private BillingHost() {
    }

    public static BillingStandIn register(Application app) {
        return register(app, new BillingStandIn(app));
    }

    public static BillingStandIn register(Application app, BillingStandIn standIn) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingStandIn.class.getName()), standIn);
        current = standIn;
        return standIn;
    }

    /** Answers the activity's pending buy intent with the registered stand-in's answer; false when none is pending. */
    public static boolean answerBuy(Activity activity) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && !BillingStandIn.ACTION_BUY.equals(started.intent.getAction()));
        if (started == null) return false;
        Intent data = new Intent();
        shadowOf(activity).receiveResult(started.intent, current.answer(started.intent, data), data);
        return true;
    }
}

