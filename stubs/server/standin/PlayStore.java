package standin;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test-side helper, not the product's: makes the billing stand-in the device's Play store. */
public final class PlayStore {
    private PlayStore() {
    }

    /** Binds the store for the billing intent, lists gems_120 in it and puts its key in the game's settings. */
    public static InAppBillingService bind(StandInServer server) throws Exception {
        InAppBillingService playStore = Robolectric.setupService(InAppBillingService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), playStore.onBind(null));
        playStore.addProduct("gems_120", "120 gems", "A pouch of gems", 120_000_000L, "JPY");
        server.store().put("game:settings", new JSONObject().put("android_game_base64_encoded_public_key", InAppBillingService.publicKey()).toString());
        return playStore;
    }
}
