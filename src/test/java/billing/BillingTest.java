/*
 * Robolectric tests of the SKU and product billing managers and the pre-registration checker.
 * BillingClient's static fields ownedPurchases, purchaseResult and setupResponseCode are set to
 * choose what it reports, and each launchBillingFlow is read back from its log tag.
 * PurchaseCallback events go into got as short strings, so each test asserts the exact sequence.
 */
package billing;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.listener.ISPGameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testutil.HostFixture;
import util.EventRecordStore;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends HostFixture {
    private final List<String> got = new ArrayList<>();
    private final PurchaseCallback cb = new PurchaseCallback() {
        public void onInitBillingSuccess() { got.add("init"); }
        public void onUpdateCheckDone() { got.add("done"); }
        public void onFail(int code, String message) { got.add("fail " + code); }
        public void onResultPaySuccessData(Purchase p) { got.add("paid " + p.getPurchaseToken()); }
        public void onResultSuccessData(Purchase p) { got.add("consumed " + p.getPurchaseToken()); }
    };

    /**
     * Waits until the sdk entry can be removed from got, so later asserts see only billing events.
     */
    private void initSdk() {
        SPGameSdk.GAME_SDK.init(activity, 0, new ISPGameListener() {
            public void successInit() { got.add("sdk"); }
            public void failInit() { }
        });
        await(() -> got.remove("sdk"));
    }

    /**
     * Returns this test's launchBillingFlow log lines in order; each shows the product, type,
     * account and profile.
     */
    private List<String> launches() {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("BillingClient")) {
            if (i.msg.startsWith("launchBillingFlow")) l.add(i.msg);
        }
        return l;
    }

    @Test
    public void skuFlowRefusesEveryPurchaseWhileVerifying() throws Exception {
        initSdk();
        // Purchase owned before init, which the sequence at the end shows consumed only after
        // verification is turned off.
        BillingClient.ownedPurchases = Collections.singletonList(paidPurchase("left", "GPA.0", null));
        // Saved uid 42 appears as account=42 in the launch log.
        SPGameSdk.GAME_SDK.getTokenLogic().saveAccount(activity, "42", "t", "n", "", "b");
        SkuBillingManager sku = new SkuBillingManager();
        sku.init(activity, cb);
        sku.setProfileId("order_7");
        // Only init is reported; the owned purchase is not consumed at this point.
        assertEquals(Collections.singletonList("init"), got);
        got.clear();
        // An empty product id or an empty type does nothing: no launch and no callback.
        sku.querySkuDetails("", "0");
        sku.querySkuDetails("gold_60", "");
        assertEquals(Collections.emptyList(), launches());
        assertEquals(Collections.emptyList(), got);
        // Type 0 launches as inapp and carries the saved account and the profile id.
        sku.querySkuDetails("gold_60", "0");
        assertEquals("launchBillingFlow [gold_60(inapp)] account=42 profile=order_7", launches().get(0));
        BillingClient.purchaseResult = Collections.singletonList(paidPurchase("t1", "GPA.1", "order_7"));
        // Type 1 launches as subs; with a paid purchase returned, got gets fail 1 then fail 100
        // and no paid entry.
        sku.querySkuDetails("vip", "1");
        assertEquals(Arrays.asList("fail 1", "fail 100"), got);
        assertTrue(launches().get(1).startsWith("launchBillingFlow [vip(subs)]"));
        got.clear();
        // Passing false turns verification off and re-inits, reporting init again.
        sku.initWithVerify(activity, cb, false);
        sku.querySkuDetails("gold_60", "0");
        // The owned purchase is consumed first, then t1 is paid and consumed, in that order.
        assertEquals(Arrays.asList("init", "consumed left", "paid t1", "consumed t1"), got);
    }

    @Test
    public void productFlowRefusesEveryPurchaseWhileVerifying() throws Exception {
        initSdk();
        ProductBillingManager pm = new ProductBillingManager();
        pm.init(activity, cb);
        pm.setProfileId("order_8");
        // Invalid arguments report nothing; the first valid querySkuDetails reports fail 100.
        pm.queryProductIfValid("", "0");
        pm.queryProductIfValid("gold_60", "");
        pm.querySkuDetails("gold_60", "0");
        assertEquals(Arrays.asList("init", "fail 100"), got);
        got.clear();
        BillingClient.purchaseResult = Collections.singletonList(paidPurchase("t2", "GPA.2", "order_8"));
        // A paid purchase returned while verifying still gives only fail 100.
        pm.querySkuDetails("gold_60", "0");
        assertEquals(Collections.singletonList("fail 100"), got);
        got.clear();
        pm.initWithVerify(activity, cb, false);
        pm.querySkuDetails("gold_60", "0");
        // With verification off, t2 is paid then consumed.
        assertEquals(Arrays.asList("init", "paid t2", "consumed t2"), got);
        // The first launch of this test shows an empty account.
        assertEquals("launchBillingFlow [gold_60(inapp)] account= profile=order_8", launches().get(0));
    }

    @Test
    public void registerChecker() throws Exception {
        RegisterChecker rc = new RegisterChecker();
        RegisterChecker.RegisterCallback rcb = new RegisterChecker.RegisterCallback() {
            public void onPurchaseChecked(boolean before, Purchase p) { got.add(before + " " + p.getPurchaseToken()); }
            public void onCheckFailed() { got.add("failed"); }
        };
        // The first check reports nothing, yet sets check_pre_register and leaves the connection
        // CLOSED.
        rc.checkRegistration(activity, rcb);
        assertTrue(EventRecordStore.getBoolean(activity, "check_pre_register"));
        assertEquals(BillingClient.ConnectionState.CLOSED, rc.getConnectionState());
        // pre is given null where bought has GPA.3.
        BillingClient.ownedPurchases = Arrays.asList(paidPurchase("pre", null, null), paidPurchase("bought", "GPA.3", null));
        rc.checkRegistration(activity, rcb);
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
        rc.checkRegistration(activity, rcb);
        // Only pre is reported, with true, and the SERVICE_UNAVAILABLE setup calls onCheckFailed.
        assertEquals(Arrays.asList("true pre", "failed"), got);
    }
}
