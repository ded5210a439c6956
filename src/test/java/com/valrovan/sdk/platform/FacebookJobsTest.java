/*
 * Drives the share, like, invite, award, open-home and activity-list jobs of SpGamePlatform by
 * name through invokeMethod, against the server HostFixture starts. Each test checks what the host
 * receives in CallbackHandler.received, which activities were started and which paths the server
 * saw. Each test first initialises a platform with initPlatform, and most then fetch the activity
 * list with askList, because the share, like and invite jobs start nothing before a list is
 * fetched. Results of the started activities go back through onActivityResult with the FBTools
 * request codes. askList clears the received lines, so later prefix waits match only new ones.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.valrovan.sdk.open.CallbackHandler;
import com.zaldenia.sdk.model.fb.FBTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Properties;

import testutil.HostFixture;

@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest extends HostFixture {
    /**
     * Kept in the same order as the codes, keys and opened arrays of the result test, which read
     * them by the same index.
     */
    private static final String[] JOBS = {"shareContent", "openLike", "openInvitableFriends"};

    /**
     * Blocks in await until onSuccess sets the flag; onFailure does nothing, so a failed init ends
     * in await's ten-second timeout assertion rather than a quick failure.
     */
    private SpGamePlatform initPlatform() {
        SpGamePlatform p = new SpGamePlatform();
        // A one-element array lets the anonymous listener change a value that the method then
        // reads.
        boolean[] ok = {false};
        p.init(activity, new Properties(), new CallbackHandler.OnInitListener() {
            public void onSuccess() {
                ok[0] = true;
            }

            public void onFailure(int code, String msg) {
            }
        });
        await(() -> ok[0]);
        return p;
    }

    private void askList(SpGamePlatform p) {
        p.invokeMethod(activity, "getAllActivityList", "{}");
        // The server gives status "0" and ids 101, 102 and 103, the same ids
        // getAwardReportsServerAnswer loops over.
        assertEquals("compat getAllActivityList {\"fbShareStatus\":\"0\",\"fbShareActivityId\":\"101\","
                + "\"fbLikeStatus\":\"0\",\"fbLikeActivityId\":\"102\",\"fbInviteStatus\":\"0\","
                + "\"fbInviteActivityId\":\"103\"}", awaitReceived("compat getAllActivityList"));
        // Without this clear, a later awaitReceived("compat") would match this list line first.
        CallbackHandler.clear();
    }

    /**
     * For example got("getAward", "isFbGetAwardSuc", "1") gives compat getAward
     * {"isFbGetAwardSuc":"1"}.
     */
    private static String got(String method, String key, String value) {
        return "compat " + method + " {\"" + key + "\":\"" + value + "\"}";
    }

    @Test
    public void getAllActivityListGivesHostStatusAndIds() {
        askList(initPlatform());
        assertEquals(1, Collections.frequency(server.paths(), "fb_activity_list"));
    }

    @Test
    public void shareLikeInviteOpenAfterListAndReportResult() {
        SpGamePlatform p = initPlatform();
        for (String job : JOBS) {
            p.invokeMethod(activity, job, "{}");
        }
        // Invoked before any list fetch, none of the three jobs starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        askList(p);
        int[] codes = {FBTools.SHARE_REQUEST_CODE, FBTools.LIKE_REQUEST_CODE, FBTools.INVITE_REQUEST_CODE};
        String[] keys = {"isFbShareSuc", "isFbLikeSuc", "isFbInviteSuc"};
        String[] opened = {"SEND https://example.com/share", "VIEW https://example.com/fb/page",
                "SEND https://example.com/invite"};
        for (int i = 0; i < 3; i++) {
            p.invokeMethod(activity, JOBS[i], "{}");
            IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
            // Each job starts exactly one activity for result.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertEquals(codes[i], r.requestCode);
            Intent in = r.intent;
            // substring(22) drops the 22-character android.intent.action. prefix, so ACTION_SEND
            // reads SEND; a VIEW intent is shown by its data and a SEND intent by its EXTRA_TEXT.
            assertEquals(opened[i], in.getAction().substring(22) + " "
                    + (in.getData() != null ? in.getDataString() : in.getStringExtra(Intent.EXTRA_TEXT)));
            p.onActivityResult(codes[i], Activity.RESULT_OK, null);
            assertEquals(got(JOBS[i], keys[i], "1"), awaitReceived("compat"));
            p.onActivityResult(codes[i], Activity.RESULT_CANCELED, null);
            // The cancel line is read without waiting, so it is already in received, second after
            // the success line, when onActivityResult returns.
            assertEquals(got(JOBS[i], keys[i], "0"), CallbackHandler.received.get(1));
            CallbackHandler.clear();
        }
        // Six results in all give three report requests, one per job.
        assertEquals(3, Collections.frequency(server.paths(), "fb_report"));
    }

    @Test
    public void shareFailsWithoutNetworkOrShareApp() {
        SpGamePlatform p = initPlatform();
        askList(p);
        String failed = got("shareContent", "isFbShareSuc", "0");
        p.invokeMethod(activity, "shareContent", "{}");
        // With the server stopped after the share opened, even an OK result reports "0".
        server.stop();
        p.onActivityResult(FBTools.SHARE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(failed, awaitReceived("compat"));
        CallbackHandler.clear();
        // With activity checks on, an intent that resolves to no installed activity is not
        // started; no share app is registered, so this share reports failure at once and received
        // holds only that line.
        shadowOf(activity.getApplication()).checkActivities(true);
        p.invokeMethod(activity, "shareContent", "{}");
        assertEquals(Collections.singletonList(failed), CallbackHandler.received);
    }

    @Test
    public void getAwardReportsServerAnswer() {
        SpGamePlatform p = initPlatform();
        askList(p);
        for (int id = 101; id <= 103; id++) {
            p.invokeMethod(activity, "getAward", "{\"activityId\":" + id + "}");
            assertEquals(got("getAward", "isFbGetAwardSuc", "1"), awaitReceived("compat"));
            CallbackHandler.clear();
        }
        assertEquals(3, Collections.frequency(server.paths(), "fb_award"));
        // Id 999 is not in the list and fails while the server is still up; id 101 then fails
        // after the stop, so both lines are "0".
        p.invokeMethod(activity, "getAward", "{\"activityId\":999}");
        server.stop();
        p.invokeMethod(activity, "getAward", "{\"activityId\":101}");
        await(() -> CallbackHandler.received.size() == 2);
        assertEquals(Collections.nCopies(2, got("getAward", "isFbGetAwardSuc", "0")), CallbackHandler.received);
    }

    @Test
    public void openHomeOpensPageElseUrlAndNothingWithoutKey() {
        SpGamePlatform p = initPlatform();
        String json = "{\"pageId\":\"77\",\"share_url\":\"https://example.com/home\"}";
        p.invokeMethod(activity, "openHome", json);
        Intent in = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " fb://page/77", in.getAction() + " " + in.getDataString());
        p.invokeMethod(activity, "openHome", "{\"pageId\":\"77\"}");
        p.invokeMethod(activity, "openHome", "{\"share_url\":\"https://example.com/home\"}");
        // Only pageId or only share_url starts nothing; both keys are needed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Now the page intent resolves to nothing, so openHome falls back to share_url, which the
        // browser entry registered below resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/home")), browser);
        p.invokeMethod(activity, "openHome", json);
        assertEquals("https://example.com/home", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void onRestartAfterInitAsksListAgainWithoutCallback() {
        SpGamePlatform p = initPlatform();
        askList(p);
        // An uninitialised platform's onRestart fetches nothing, while the initialised one fetches
        // the list again, making two fetches with askList's; the restart fetch sends no line to
        // the host.
        new SpGamePlatform().onRestart(activity);
        p.onRestart(activity);
        await(() -> ShadowLog.getLogsForTag("FBTools").stream()
                .filter(l -> l.msg.startsWith("fb_activity_list: 200")).count() == 2);
        assertEquals(2, Collections.frequency(server.paths(), "fb_activity_list"));
        assertTrue(CallbackHandler.received.isEmpty());
    }
}
