package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayerActivity;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.ResourcesUtil;
import com.zaldenia.sdk.common.manager.ConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * What the fusion host does before it drives the plug-in: a Unity activity, ResourcesUtil handed its
 * context, the SDK's server stand-in where the server_url setting points, nothing received yet.
 */
public abstract class HostFixture {
    protected UnityPlayerActivity activity;
    protected SdkServer server;

    @Before
    public void startHost() throws Exception {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ResourcesUtil.init(activity);
        ConfigManager.CONFIG_MANAGER.init(activity);
        server = SdkServer.start(ConfigManager.CONFIG_MANAGER.getSdkParam().getServerUrl());
        CallbackHandler.clear();
    }

    @After
    public void stopHost() {
        server.stop();
        BillingClient.ownedPurchases = new ArrayList<>();
        BillingClient.purchaseResult = null;
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;
    }

    /** Runs the main looper, where the SDK's server answers arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the host received a line starting with the prefix. */
    public static String awaitReceived(String prefix) {
        String[] found = new String[1];
        await(() -> {
            synchronized (CallbackHandler.received) {
                for (String line : CallbackHandler.received) {
                    if (line.startsWith(prefix)) {
                        found[0] = line;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** A paid purchase, made by test code only; it carries no valid Play signature. */
    public static Purchase paidPurchase(String token, String orderId, String profileId) throws Exception {
        JSONObject json = new JSONObject().put("purchaseToken", token).put("productId", "gold_60");
        if (orderId != null) {
            json.put("orderId", orderId);
        }
        if (profileId != null) {
            json.put("obfuscatedProfileId", profileId);
        }
        return new Purchase(json.toString(), "unsigned");
    }
}
