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

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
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

    /** The private half of the test game's Play key (google_public_key in src/test/assets). */
    private static final String PLAY_SIGNING_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAN6A+mgjqYbwVGChKT4AqvoxR3y2I2D3Ax90fjar15PUSIGfFIgTqc3YxUJamNDLPRxtBIStx9yYTfiUkBSfMF1xA2vJVpyK5jI9u7arHVZuGiR8TEc8N3ZP6P/O6BLI1qaRJrSjsw+jLutmpWmPJWYKPGXiBRt75+KRRm8If25LAgMBAAECgYEAyEQYniDzFiQ8HdkQkODzA0vVhxc80qqhYe9tJnIXD9RzClAPn8bq//7K1UVL5Cn5sBsjhPQRPqjLDSFSaW06jkJnA4IBN/oeA0tOTQryj2FszVd+0kWNph6ZTlYd7ju453NlkPWmkxaV8hwOo3PMycBosv1upQmJzxF7byPe/gECQQDveaC1OEfty2xyQ8/nm5k5PpmCG6hkkH8fRkkyz24pOphKx+Q/3XX0BB8YMkKPuha1pQj1YoZwvMlVeRvjYDkBAkEA7duMqDutYaAxkBLe1oAF/MEgbjV0yEw/zyH3B6xrunbsKEXXKMqhTfKzivDkJLYTcnTuuVsfgRbqS7/IDqu7SwJAWuBHEj4nXaACqWH+dZ/gh46v5mXkgzUqaI3dnUCGR3MK8+XjQjEiX9Voj2ATTkOJ9qiIO8aFyiZ6KMtqv+B2AQJAEZlJ+fSYan3AzQkoZbSJPN9JN/5KirthiUDZFz9BpUVBSeWI+uKrNqo7cI9MQg8at0BBnYNJfHKmmT4yXiuEqwJABj35aiIiX+YQn5kwohimnq4f72mYZG/DWpYz88EDMA55Oz7w4THkztBcHk7UUgLd49PHcgBQ5RKGUjf/1vFmEg==";

    /** A paid purchase, made by test code only and signed as Play would hand it over. */
    public static Purchase paidPurchase(String token, String orderId, String profileId) throws Exception {
        JSONObject json = new JSONObject().put("purchaseToken", token).put("productId", "gold_60");
        if (orderId != null) {
            json.put("orderId", orderId);
        }
        if (profileId != null) {
            json.put("obfuscatedProfileId", profileId);
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PLAY_SIGNING_KEY))));
        signer.update(json.toString().getBytes(StandardCharsets.UTF_8));
        return new Purchase(json.toString(), Base64.getEncoder().encodeToString(signer.sign()));
    }
}
