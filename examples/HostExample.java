/*
 * Drives the host's calls one by one inside a single Robolectric test. Each call runs through
 * step, which idles the main looper until neither CallbackHandler.received nor the server's path
 * list has grown for twenty rounds in a row. It then prints only what was added since the previous
 * step, with the counters and logsShown remembering how far each list was already printed. Calls
 * that open a dialog press its button inside the same step, so the request it sends is waited for
 * there too.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.EditText;

import com.unity3d.player.UnityPlayerActivity;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.platform.SpGamePlatform;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.fb.FBTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import sdkserver.SdkServer;

/**
 * The fusion host's part, and no more: it starts the SDK's server stand-in, builds the game's Unity
 * activity, hands the host its context and drives SpGamePlatform as the host does, printing after
 * each step what the host received and what the server got. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Started once the configuration is loaded, since its address comes from the server URL
     * setting; stopped in the finally block so a failing step still shuts it down.
     */
    private SdkServer server;
    /**
     * Count of CallbackHandler.received entries already printed; step prints from this index on
     * and then moves it to the list's size.
     */
    private int receivedShown;
    private int pathsShown;
    /** The plug-in's own log of each outcome, and what reached the analytics stand-ins. */
    private final Map<String, Integer> logsShown = new LinkedHashMap<>();

    @Test
    public void run() throws Exception {
        // The activity is set up before ResourcesUtil and ConfigManager are initialised with it,
        // and ConfigManager before its server URL is read.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ResourcesUtil.init(activity);
        ConfigManager.CONFIG_MANAGER.init(activity);
        server = SdkServer.start(ConfigManager.CONFIG_MANAGER.getSdkParam().getServerUrl());
        SpGamePlatform platform = new SpGamePlatform();
        // Takes each tag's current log count as a baseline, so the first step prints only lines
        // logged after this point, not those written while the activity and config were loading.
        for (String tag : new String[]{"ZaldeNiaPlatform", "ZaldeNia", "AppsFlyer", "FirebaseAnalytics"}) {
            logsShown.put(tag, ShadowLog.getLogsForTag(tag).size());
        }
        try {
            step("init", () -> platform.init(activity, new Properties(), new CallbackHandler.OnInitListener() {
                public void onSuccess() {
                    System.out.println("  host OnInitListener.onSuccess");
                }

                public void onFailure(int code, String msg) {
                    System.out.println("  host OnInitListener.onFailure " + code + " " + msg);
                }
            }));
            step("login (guest)", () -> {
                platform.login(activity);
                // login only shows the dialog; pressing its positive button within the same action
                // starts the guest request, which the step's wait then covers.
                press(AlertDialog.BUTTON_POSITIVE);
            });
            step("setRoleData type 1 (role created)", () -> platform.setRoleData(activity, role("1")));
            step("setRoleData type 3 (enters server)", () -> platform.setRoleData(activity, role("3")));
            // The order JSON names the product under config.sku and carries the game's own order
            // id; the lambda prints whatever PayResult the platform hands back.
            step("pay", () -> platform.pay(activity, "{\"config\":{\"sku\":\"gold_60\"},\"gold\":\"60\","
                    + "\"order_id\":\"cp_1001\",\"cp_goodName\":\"60 gold\",\"ext\":\"ext\"}",
                    (PayResult result) -> System.out.println("  host OnChargeListener.onSuccess " + result)));
            invoke(platform, activity, "loginHistroy", null);
            // isEmailBind is asked before and again after the bind step, so the two outputs show
            // whether the bind took effect.
            invoke(platform, activity, "isEmailBind", null);
            step("invokeMethod openEmailBind", () -> {
                // The dialog is looked up right after invokeMethod returns, as the latest one
                // shown; filling its view with a well-formed address lets Bind pass the format
                // check and reach the server.
                platform.invokeMethod(activity, "openEmailBind", null);
                ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
                        .setText("player@example.com");
                press(AlertDialog.BUTTON_POSITIVE);
            });
            invoke(platform, activity, "isEmailBind", null);
            invoke(platform, activity, "playReviews", null);
            invoke(platform, activity, "registeredReward", null);
            invoke(platform, activity, "getCountryZipCode", null);
            invoke(platform, activity, "openUser", null);
            invoke(platform, activity, "openMemberCenter", null);
            String level = "{\"level\":\"12\"}";
            for (String name : new String[]{"afLevelAchieved", "afSubscribe", "afFirstpay",
                    "gamePlaying2level", "gamePlaying10min", "gamePlaying30min"}) {
                invoke(platform, activity, name, level);
            }
            for (String name : new String[]{"afTurorialCompletion", "afAchievementUnlocked",
                    "afDailycheck", "gameLoadingStart", "gameLoading10", "gameLoading25",
                    "gameLoading50", "gameLoading75", "gameLoading99", "gameLoading100",
                    "startPlayGame"}) {
                invoke(platform, activity, name, null);
            }
            invoke(platform, activity, "afPurchase", "{\"revenueValue\":\"0.99\",\"af_order_id\":\"cp_1001\","
                    + "\"contentType\":\"gold\",\"contentId\":\"gold_60\",\"currencyValue\":\"USD\"}");
            invoke(platform, activity, "getAllActivityList", null);
            invoke(platform, activity, "shareContent", null);
            // Hands back what a finished share activity would return, using the share request
            // code; there is no result intent, so data is null.
            step("onActivityResult (share done)", () -> platform.onActivityResult(
                    FBTools.SHARE_REQUEST_CODE, Activity.RESULT_OK, null));
            invoke(platform, activity, "openLike", null);
            step("onActivityResult (like cancelled)", () -> platform.onActivityResult(
                    FBTools.LIKE_REQUEST_CODE, Activity.RESULT_CANCELED, null));
            invoke(platform, activity, "openInvitableFriends", null);
            invoke(platform, activity, "getAward", "{\"activityId\":101}");
            invoke(platform, activity, "openHome", "{\"pageId\":\"1234\",\"share_url\":\"https://example.com/share\"}");
            step("lifecycle onStart, onResume, onPause, onStop, onRestart, onConfigurationChanged, onNewIntent, onDestroy", () -> {
                platform.onStart(activity);
                platform.onResume(activity);
                platform.onPause(activity);
                platform.onStop(activity);
                platform.onRestart(activity);
                platform.onConfigurationChanged(new Configuration());
                platform.onNewIntent(new Intent());
                platform.onDestroy(activity);
            });
            step("logout", () -> platform.logout(activity));
            step("exit", () -> platform.exit(activity, () -> System.out.println("  host OnExitListener.onGameExit")));
        } finally {
            server.stop();
        }
    }

    /**
     * Wraps invokeMethod in a step whose title is the method name plus, when given, its JSON
     * argument.
     */
    private void invoke(SpGamePlatform platform, Activity activity, String method, String json) {
        step("invokeMethod " + method + (json == null ? "" : " " + json),
                () -> platform.invokeMethod(activity, method, json));
    }

    private static GameRoleBean role(String type) {
        GameRoleBean role = new GameRoleBean();
        role.setServer_id("s1");
        role.setServer_name("Server 1");
        role.setLevel("1");
        role.setRolename("Hero");
        role.setRoleid("r42");
        role.setType(type);
        return role;
    }

    /**
     * Clicks a button of the most recently shown dialog, so the action before it must have opened
     * one.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** Runs one host call, lets the server's answers arrive, then prints what came of it. */
    private void step(String title, Runnable action) {
        System.out.println("== " + title);
        action.run();
        // quiet counts consecutive rounds with no growth in either list; any growth resets it to
        // 0, so the wait ends only after 20 still rounds, at least 200 ms of sleep.
        int quiet = 0;
        while (quiet < 20) {
            int before = CallbackHandler.received.size() + server.paths().size();
            // Idling the main looper runs whatever was posted to the main thread, such as answers
            // delivered there, before the totals are compared.
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
            quiet = CallbackHandler.received.size() + server.paths().size() == before ? quiet + 1 : 0;
        }
        List<String> received = CallbackHandler.received;
        // Reading the range and moving receivedShown happen while holding the list's monitor, so a
        // writer that locks the same list cannot add in between.
        synchronized (received) {
            for (String line : received.subList(receivedShown, received.size())) {
                System.out.println("  host received: " + line);
            }
            receivedShown = received.size();
        }
        for (String tag : logsShown.keySet()) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
            for (ShadowLog.LogItem item : logs.subList(logsShown.get(tag), logs.size())) {
                System.out.println("  " + tag + ": " + item.msg);
            }
            logsShown.put(tag, logs.size());
        }
        List<String> paths = server.paths();
        System.out.println("  server got: " + paths.subList(pathsShown, paths.size()));
        pathsShown = paths.size();
        // Drains every activity start recorded since the last step; each prints its action and
        // data URI, or its text extra when there is no URI.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (started != null) {
            System.out.println("  started: " + started.getAction() + " " + (started.getData() != null
                    ? started.getData() : started.getStringExtra(Intent.EXTRA_TEXT)));
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /**
     * Pauses 10 ms between idles so work on other threads can progress; an interrupt is re-flagged
     * rather than swallowed.
     */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
