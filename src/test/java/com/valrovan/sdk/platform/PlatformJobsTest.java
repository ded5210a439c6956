/*
 * Exercises SpGamePlatform's init, login, logout, exit, role data, lifecycle, pay and many
 * invokeMethod jobs. Checks cover host lines in CallbackHandler.received, requests the server
 * counted, and lines the SDK, billing and analytics classes write to ShadowLog. JUnit builds a
 * fresh instance for each test, so p, inits and charges start empty, and HostFixture resets the
 * BillingClient statics after each test. Most tests call init first and login when a job needs an
 * account. sent and logs rebuild what was posted or logged from the log order, and compat drops
 * the login line so assertions see only job replies.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayerActivity;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import device.UuidHolder;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import sdkserver.SdkServer;
import testutil.HostFixture;
import util.EventRecordStore;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest extends HostFixture {
    /**
     * A pay order whose sku gold_60 matches the productId of every purchase paidPurchase builds.
     */
    private static final String ORDER = "{\"config\":{\"sku\":\"gold_60\"},\"gold\":\"60\","
            + "\"order_id\":\"g1\",\"cp_goodName\":\"Gold\",\"ext\":\"x\"}";
    private final SpGamePlatform p = new SpGamePlatform();
    private final List<String> inits = new ArrayList<>();
    private final List<PayResult> charges = new ArrayList<>();

    /**
     * Returns only the outcome this call appended, "ok" or "code message", by remembering the list
     * size before the call; a failed init still returns because onFailure appends too.
     */
    private String init(SpGamePlatform platform) {
        int n = inits.size();
        platform.init(activity, new Properties(), new CallbackHandler.OnInitListener() {
            public void onSuccess() {
                inits.add("ok");
            }

            public void onFailure(int code, String msg) {
                inits.add(code + " " + msg);
            }
        });
        await(() -> inits.size() > n);
        return inits.get(n);
    }

    /**
     * Confirms the latest dialog and parses the host's login line; substring(6) removes the
     * six-character "login " prefix.
     */
    private JSONObject login() throws Exception {
        p.login(activity);
        click(AlertDialog.BUTTON_POSITIVE);
        return new JSONObject(awaitReceived("login ").substring(6));
    }

    /**
     * Acts on the most recently shown AlertDialog, so it must follow the call that shows it.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    private void role(String type, String id) {
        GameRoleBean r = new GameRoleBean();
        r.setServer_id("s1");
        r.setServer_name("S1");
        r.setLevel("5");
        r.setRolename("Ann");
        r.setRoleid(id);
        r.setType(type);
        p.setRoleData(activity, r);
    }

    /** Params of each POST to path, as the SDK logs them before encrypting. */
    private static List<String> sent(String path) {
        // Each POST line is paired with the nearest params line logged before it; a POST seen
        // before any params line adds null, and entries keep their "params = " prefix.
        List<String> out = new ArrayList<>();
        String params = null;
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("httpRequest")) {
            if (i.msg.startsWith("params = ")) {
                params = i.msg;
            } else if (i.msg.equals("POST " + path)) {
                out.add(params);
            }
        }
        return out;
    }

    private static List<String> logs(String tag, String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            if (i.msg.startsWith(prefix)) {
                out.add(i.msg);
            }
        }
        return out;
    }

    private int got(String path) {
        return Collections.frequency(server.paths(), path);
    }

    /** What the host received, apart from the login. */
    private static List<String> compat() {
        // Works on a copy, so CallbackHandler.received itself is left as it is.
        List<String> out = new ArrayList<>(CallbackHandler.received);
        out.removeIf(line -> line.startsWith("login "));
        return out;
    }

    @Test
    public void initSucceedsAndFailsWithoutServer() {
        server.stop();
        // With the server stopped, init fails with -201.
        assertEquals("-201 Platform initialisation failed", init(new SpGamePlatform()));
        // A new server at the same configured URL lets the next init succeed.
        server = SdkServer.start(ConfigManager.CONFIG_MANAGER.getSdkParam().getServerUrl());
        assertEquals("ok", init(p));
        assertEquals(1, got("init"));
        // Two init posts were logged, the failed one and the successful one; index 1 is the latter
        // and carries the device uuid.
        assertTrue(sent("init").get(1).contains(UuidHolder.getUuid().toString()));
        // The install event is logged once over both init attempts.
        assertEquals(1, logs("AppsFlyer", "logEvent sdk_install ").size());
    }

    @Test
    public void loginHandsHostUidAndTokenAndCloseNothing() throws Exception {
        init(p);
        p.login(activity);
        click(AlertDialog.BUTTON_NEGATIVE);
        // Even after idling the main looper, a cancelled login sends the host nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallbackHandler.received.isEmpty());
        JSONObject o = login();
        // The login line carries exactly uid and token, and the server's token is token_ followed
        // by the uid.
        assertEquals(2, o.length());
        assertEquals("token_" + o.getString("uid"), o.getString("token"));
    }

    @Test
    public void logoutReachesHost() throws Exception {
        init(p);
        login();
        p.logout(activity);
        assertEquals(Collections.singletonList("logout"), compat());
    }

    @Test
    public void exitReachesHost() {
        boolean[] exited = {false};
        // Exit needs no init and has run the callback by the time it returns, since the flag is
        // checked at once.
        p.exit(activity, () -> exited[0] = true);
        assertTrue(exited[0]);
    }

    @Test
    public void setRoleDataReportsEnterAndCreateOnly() {
        init(p);
        role("2", "r2");
        // A role of type "2" sends no role request.
        assertTrue(sent("role").isEmpty());
        role("3", "r3");
        role("1", "r1");
        List<String> roles = sent("role");
        // Host type 3 is posted as numeric type 1 and host type 1 as type 2; the regex requires a
        // bare number between a brace or comma and a comma or brace.
        assertTrue(roles.get(0).contains("\"role_id\":\"r3\"") && roles.get(0).matches(".*[{,]\"type\":1[,}].*"));
        assertTrue(roles.get(1).contains("\"role_id\":\"r1\"") && roles.get(1).matches(".*[{,]\"type\":2[,}].*"));
        assertEquals(2, roles.size());
        // Only the type 3 role logs af_createrole.
        assertEquals(1, logs("AppsFlyer", "logEvent af_createrole ").size());
        p.invokeMethod(activity, "getAllActivityList", "{}");
        // The activity list request carries the latest role id, r1.
        assertTrue(sent("fb_activity_list").get(0).contains("\"role_id\":\"r1\""));
        awaitReceived("compat getAllActivityList");
        // Waits for the list reply and for the server to have counted both role posts.
        await(() -> got("role") == 2);
    }

    @Test
    public void lifecycleReachesSdkOnlyAfterInit() throws Exception {
        UnityPlayerActivity other = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        BillingClient.ownedPurchases.add(paidPurchase("old", "GPA.1", "order_old"));
        p.onResume(other);
        // Before init, onResume leaves the SDK context alone.
        assertNotSame(other, SPGameSdk.GAME_SDK.getmContext());
        init(p);
        login();
        p.onResume(other);
        // After init and login, the resumed activity becomes the SDK context and owned purchases
        // are queried once.
        assertSame(other, SPGameSdk.GAME_SDK.getmContext());
        assertEquals(1, logs("BillingClient", "queryPurchasesAsync").size());
        // The owned purchase from that query is neither consumed nor sent to verify.
        assertTrue(logs("BillingClient", "consumeAsync").isEmpty());
        assertTrue(sent("verify").isEmpty());
        p.onRestart(activity);
        // onRestart hands the restarted activity to the SDK as its context.
        assertSame(activity, SPGameSdk.GAME_SDK.getmContext());
        int closed = logs("BillingClient", "endConnection").size();
        p.onDestroy(activity);
        // onDestroy ends the billing connection at least once more.
        assertTrue(logs("BillingClient", "endConnection").size() > closed);
    }

    @Test
    public void payChargesHostNothingForUnverifiedPurchase() throws Exception {
        init(p);
        login();
        role("3", "r3");
        p.pay(activity, ORDER, charges::add);
        await(() -> logs("ZaldeNiaPlatform", "ZaldeNia-支付失败").size() == 1);
        // With no purchaseResult set, BillingClient answers the flow with USER_CANCELED, and the
        // platform logs one payment failure.
        assertEquals(1, logs("BillingClient", "onPurchasesUpdated USER_CANCELED").size());
        // The flow's profile id is order_ followed by digits, not the game's order_id g1.
        assertTrue(logs("BillingClient", "launchBillingFlow [gold_60").get(0).matches(".*profile=order_\\d+"));
        // This purchase has no profile id and an unsigned signature; it fails verification before
        // any verify request, and no PayResult reaches charges.
        BillingClient.purchaseResult = Collections.singletonList(paidPurchase("new", "GPA.2", null));
        p.pay(activity, ORDER, charges::add);
        await(() -> logs("ZaldeNiaPlatform", "ZaldeNia-支付失败").size() == 2);
        assertEquals(1, logs("ZaldeNia", "purchase fail 100 purchase verify fail").size());
        assertTrue(charges.isEmpty());
        assertTrue(sent("verify").isEmpty());
    }

    @Test
    public void invokeMethodAccountCalls() throws Exception {
        init(p);
        String uid = login().getString("uid");
        // loginHistroy is spelled as the platform expects; its server request is awaited at the
        // end of the test.
        p.invokeMethod(activity, "loginHistroy", "");
        p.invokeMethod(activity, "isEmailBind", "");
        p.invokeMethod(activity, "openEmailBind", "");
        // Confirming the bind dialog with no text reports isBindSuc 0.
        click(AlertDialog.BUTTON_POSITIVE);
        p.invokeMethod(activity, "openEmailBind", "");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("ann@example.com");
        // With an address typed into the dialog's EditText view, confirming makes the bind
        // succeed, and isEmailBind then reports 1.
        click(AlertDialog.BUTTON_POSITIVE);
        awaitReceived("compat openEmailBind {\"isBindSuc\":\"1\"}");
        p.invokeMethod(activity, "isEmailBind", "");
        assertEquals(Arrays.asList("compat isEmailBind {\"isBind\":\"0\"}",
                "compat openEmailBind {\"isBindSuc\":\"0\"}", "compat openEmailBind {\"isBindSuc\":\"1\"}",
                "compat isEmailBind {\"isBind\":\"1\"}"), compat());
        p.invokeMethod(activity, "openUser", "");
        p.invokeMethod(activity, "openMemberCenter", "");
        // Each opened page URL ends with the page, the uid and token_ plus the uid; the loop order
        // is the order getNextStartedActivity hands them back.
        for (String page : new String[]{"member_center?uid=", "user_center?uid="}) {
            Intent i = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertTrue(i.getDataString().endsWith(page + uid + "&token=token_" + uid));
        }
        await(() -> got("login_history") == 1);
    }

    @Test
    public void invokeMethodReviewRewardAndCountry() throws Exception {
        init(p);
        p.invokeMethod(activity, "playReviews", "");
        // An owned purchase makes registeredReward succeed and post one reward.
        BillingClient.ownedPurchases.add(paidPurchase("pre", null, null));
        p.invokeMethod(activity, "registeredReward", "");
        awaitReceived("compat registeredReward");
        BillingClient.ownedPurchases.clear();
        // With the check_pre_register flag now stored, this second call posts nothing and sends
        // the host no second line.
        p.invokeMethod(activity, "registeredReward", "");
        assertTrue(EventRecordStore.getBoolean(activity, "check_pre_register"));
        assertEquals(1, sent("reward").size());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("br");
        // The SIM country br is reported upper-cased as BR.
        p.invokeMethod(activity, "getCountryZipCode", "");
        assertEquals(Arrays.asList("compat playReviews {\"isReviewsSuc\":\"1\"}",
                "compat registeredReward {\"isRegRewardSuc\":\"1\"}",
                "compat getCountryZipCode {\"countryCode\":\"BR\"}"), compat());
    }

    @Test
    public void invokeMethodAnalyticsReachServicesOnceOnlyGoOnce() {
        init(p);
        role("3", "r3");
        // calls[i] pairs with events[i]; the first seven are af calls, the other eleven are
        // once-only events.
        String[] calls = ("afLevelAchieved afTurorialCompletion afAchievementUnlocked afSubscribe afFirstpay "
                + "afDailycheck afPurchase gameLoadingStart gameLoading10 gameLoading25 gameLoading50 gameLoading75 "
                + "gameLoading99 gameLoading100 startPlayGame gamePlaying2level gamePlaying10min gamePlaying30min")
                .split(" ");
        String[] events = ("level_achieved tutorial_completion achievement_unlocked subscribe first dailycheck "
                + "purchase loading_start loading_10 loading_25 loading_50 loading_75 loading_99 loading_100 "
                + "start_play_game arrived_2_level play_10_min play_30_min").split(" ");
        String json = "{\"level\":\"5\",\"revenueValue\":\"4.99\",\"af_order_id\":\"o1\","
                + "\"contentType\":\"gold\",\"contentId\":\"gold_60\",\"currencyValue\":\"USD\"}";
        // Every call runs twice with the same fields, so repeatable events log twice and once-only
        // events once.
        for (int round = 0; round < 2; round++) {
            for (String call : calls) {
                p.invokeMethod(activity, call, json);
            }
        }
        for (int i = 0; i < calls.length; i++) {
            assertEquals(calls[i], i < 7 ? 2 : 1, logs("AppsFlyer", "logEvent af_" + events[i] + " ").size());
        }
        // The seven repeatable calls give fourteen records; adding four of the once-only calls
        // gives 18 for Firebase and the event endpoint.
        int recorded = 7 * 2 + 4;
        assertEquals(recorded, logs("FirebaseAnalytics", "logEvent ").size());
        assertEquals(recorded, sent("event").size());
        await(() -> got("event") == recorded);
    }

    @Test
    public void afPurchaseStopsAtFirstEmptyField() {
        init(p);
        role("3", "r3");
        // An empty revenue value stops the call with a toast naming the price.
        p.invokeMethod(activity, "afPurchase", "{\"revenueValue\":\"\",\"af_order_id\":\"\","
                + "\"contentType\":\"gold\",\"contentId\":\"\",\"currencyValue\":\"\"}");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("价格"));
        // Here contentType, contentId and currency are empty, yet the toast names the currency
        // type, so the empty content fields do not stop the call first.
        p.invokeMethod(activity, "afPurchase", "{\"revenueValue\":\"1\",\"af_order_id\":\"o1\","
                + "\"contentType\":\"\",\"contentId\":\"\",\"currencyValue\":\"\"}");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("货币类型"));
        // Neither rejected call logs a purchase event.
        assertTrue(logs("AppsFlyer", "logEvent af_purchase").isEmpty());
        p.invokeMethod(activity, "afPurchase", "{\"revenueValue\":\"5\",\"af_order_id\":\"o2\","
                + "\"contentType\":\"gold\",\"contentId\":\"gold_60\",\"currencyValue\":\"EUR\"}");
        // A complete call passes its currency to both AppsFlyer and Firebase.
        assertTrue(logs("AppsFlyer", "logEvent af_purchase").get(0).contains("af_currency=EUR"));
        assertTrue(logs("FirebaseAnalytics", "logEvent purchase").get(0).contains(" currency=EUR,"));
    }

    @Test
    public void serverRefusalsFailInit() throws Exception {
        server.stop();
        // A MockWebServer takes the stopped server's port and first answers a code 500 body, then
        // an HTTP 502.
        try (MockWebServer refusing = new MockWebServer()) {
            refusing.enqueue(new MockResponse().setBody("{\"code\":500,\"message\":\"x\",\"data\":{}}"));
            refusing.enqueue(new MockResponse().setResponseCode(502).setBody("bad gateway"));
            refusing.start(InetAddress.getByName("127.0.0.1"),
                    URI.create(ConfigManager.CONFIG_MANAGER.getSdkParam().getServerUrl()).getPort());
            assertEquals("-201 Platform initialisation failed", init(p));
            assertEquals("-201 Platform initialisation failed", init(p));
            // Each init makes exactly one request; no retry follows either refusal.
            assertEquals(2, refusing.getRequestCount());
        }
    }
}
