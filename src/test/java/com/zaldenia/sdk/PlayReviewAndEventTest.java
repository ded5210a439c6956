/*
 * Calls SPGameSdk directly: playReviews at different Android SDK levels and with null arguments,
 * and gameCustomEvent after an init and a saved account. It checks the listener calls, started
 * activities, AppsFlyer and Firebase log lines and server event posts.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.ISPGameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testutil.HostFixture;

@RunWith(RobolectricTestRunner.class)
public class PlayReviewAndEventTest extends HostFixture {
    private final List<String> got = new ArrayList<>();
    private final IPlayReviews reviews = new IPlayReviews() {
        public void reviewSuccess() { got.add("success"); }
        public void reviewFail() { got.add("fail"); }
    };

    private List<String> logs(String tag) {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) l.add(i.msg);
        return l;
    }

    @Test
    public void playReview() {
        SPGameSdk.GAME_SDK.playReviews(activity, reviews);
        // At the test's SDK level the review succeeds without starting any activity.
        assertEquals("[success]", got.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        int sdk = Build.VERSION.SDK_INT;
        // At SDK level 21 a store page for the app's package is opened instead; the finally
        // restores the real level for later code.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            SPGameSdk.GAME_SDK.playReviews(activity, reviews);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));
        SPGameSdk.GAME_SDK.playReviews(null, reviews);
        SPGameSdk.GAME_SDK.playReviews(activity, null);
        // Across the level-21 call and both null-argument calls only one more success is added,
        // and nothing else is started.
        assertEquals("[success, success]", got.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void customEventReachesAppsFlyerAndFirebase() {
        SPGameSdk.GAME_SDK.init(activity, 0, new ISPGameListener() {
            public void successInit() { got.add("init"); }
            public void failInit() { }
        });
        await(() -> got.contains("init"));
        // A saved account with uid 42 makes the customer and user id 42_ followed by the device
        // uuid.
        SPGameSdk.GAME_SDK.getTokenLogic().saveAccount(activity, "42", "t", "n", "", "b");
        String uuid = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(activity);
        Map<String, Object> map = new HashMap<>();
        map.put("stage", 3);
        // af_level_achieved keeps its name for AppsFlyer but is logged as level_up on Firebase,
        // with af_role_id null because no role was set and af_uuid added; a null map still logs on
        // both.
        SPGameEvent.SPEVENT.gameCustomEvent("af_level_achieved", map);
        SPGameEvent.SPEVENT.gameCustomEvent("boss_killed", null);
        List<String> af = logs("AppsFlyer");
        assertTrue(af.contains("setCustomerUserId 42_" + uuid));
        assertTrue(af.contains("logEvent af_level_achieved " + map + " customerUserId=42_" + uuid));
        assertTrue(af.stream().anyMatch(m -> m.startsWith("logEvent boss_killed {")));
        List<String> fb = logs("FirebaseAnalytics");
        assertTrue(fb.contains("setUserId 42_" + uuid));
        assertTrue(fb.contains("logEvent level_up {af_role_id=null, af_uuid=" + uuid + ", stage=3}"));
        assertTrue(fb.contains("logEvent boss_killed {af_role_id=null, af_uuid=" + uuid + "}"));
        await(() -> logs("httpRequest").stream().filter(m -> m.startsWith("event answered 200")).count() == 2);
        // Each custom event is posted once to the event path.
        assertEquals(2, server.paths().stream().filter("event"::equals).count());
    }
}
