/*
 * The SDK's Facebook activities: asks the server for the activity list of the kept role, opens the
 * share, like and invite pages for a result, reports a finished activity (fb_report), claims its
 * award (fb_award) and opens the Facebook home page. Every outcome goes to the IFBReslut set with
 * setIfbReslut. Type "1" is share, "2" like, "3" invite.
 */
package com.zaldenia.sdk.model.fb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum FBTools implements IView {
    FB_TOOLS;

    private static final String TAG = "FBTools";

    /** Request codes of the activities started for a result. */
    public static final int SHARE_REQUEST_CODE = 0xFB01;
    public static final int LIKE_REQUEST_CODE = 0xFB02;
    public static final int INVITE_REQUEST_CODE = 0xFB03;

    private static final String TYPE_SHARE = "1";
    private static final String TYPE_LIKE = "2";
    private static final String TYPE_INVITE = "3";

    // cancelCodes of the server calls; report and award carry the activity type after the prefix
    private static final String CODE_LIST = "fb_activity_list";
    private static final String CODE_REPORT = "fb_report:";
    private static final String CODE_AWARD = "fb_award:";

    private IFBReslut ifbReslut;
    private RoleBean roleBean;
    /** The last list the server gave; empty before. */
    private List<ActivityBean> activityList = new ArrayList<>();
    /** Whether a list was asked, and with which type and activity, for onRestart. */
    private boolean listAsked;
    private String listType;
    private Activity listActivity;
    /** Activity id of the last launch per request code. */
    private final Map<Integer, Integer> launchedIds = new HashMap<>();

    public void setIfbReslut(IFBReslut ifbReslut) {
        this.ifbReslut = ifbReslut;
    }

    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
    }

    /**
     * POST fb_activity_list for the kept role; the list goes to reslutActivityList.
     */
    public void getActivityList(String type, Activity activity) {
        listAsked = true;
        listType = type;
        listActivity = activity;
        Map<String, Object> params = roleParams();
        params.put("type", type);
        Log.v(TAG, "getActivityList type=" + type);
        HttpConfig.HttpConfig.post("fb_activity_list", params, this, CODE_LIST);
    }

    /**
     * Asks for the list again, only when one was asked before.
     */
    public void onRestart() {
        if (listAsked) {
            Log.v(TAG, "onRestart: asking the activity list again");
            getActivityList(listType, listActivity);
        }
    }

    public void shareContent(String url, Activity activity, int id) {
        startSend(activity, url, id, SHARE_REQUEST_CODE);
    }

    public void openInvitableFriends(Activity activity, String url, int id) {
        startSend(activity, url, id, INVITE_REQUEST_CODE);
    }

    /**
     * Opens fbLink for a result.
     */
    public void openLike(Activity activity, String fbLink, String url, int id) {
        startForResult(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(fbLink)), id, LIKE_REQUEST_CODE);
    }

    private void startSend(Activity activity, String url, int id, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startForResult(activity, intent, id, requestCode);
    }

    private void startForResult(Activity activity, Intent intent, int id, int requestCode) {
        launchedIds.put(requestCode, id);
        Log.v(TAG, "start type=" + typeOf(requestCode) + " id=" + id + " " + intent);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent + ": " + e);
            fail(requestCode);
        }
    }

    /**
     * A result of share, like or invite: RESULT_OK is reported to the server; anything else fails.
     * Other request codes, and codes with no launch kept, are ignored.
     */
    public void onActivityResult(int request, int result, Intent data) {
        String type = typeOf(request);
        if (type == null || !launchedIds.containsKey(request)) {
            return;
        }
        Log.v(TAG, "onActivityResult type=" + type + " result=" + result);
        if (result != Activity.RESULT_OK) {
            fail(request);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("activity_id", launchedIds.get(request));
        params.put("type", type);
        HttpConfig.HttpConfig.post("fb_report", params, this, CODE_REPORT + type);
    }

    /**
     * POST fb_award for an activity of the kept list; an id not in it fails at once.
     */
    public void getAward(int id, Activity activity) {
        String type = null;
        for (ActivityBean bean : activityList) {
            if (bean.getId() == id) {
                type = bean.getType();
                break;
            }
        }
        if (type == null) {
            Log.e(TAG, "getAward: activity " + id + " is not in the list");
            if (ifbReslut != null) {
                ifbReslut.reslutAwardFail();
            }
            return;
        }
        Map<String, Object> params = roleParams();
        params.put("activity_id", id);
        HttpConfig.HttpConfig.post("fb_award", params, this, CODE_AWARD + type);
    }

    /**
     * The page in the Facebook app, else the url in whatever opens it.
     */
    public void openHome(Activity activity, String pageId, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId)));
        } catch (ActivityNotFoundException e) {
            Log.v(TAG, "no Facebook app, opening " + url);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url)));
            } catch (ActivityNotFoundException e2) {
                Log.e(TAG, "openHome: nothing opens " + url);
            }
        }
    }

    private Map<String, Object> roleParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("role_id", roleBean == null ? "" : roleBean.getRole_id());
        params.put("server_id", roleBean == null ? "" : roleBean.getServer_id());
        params.put("role_name", roleBean == null ? "" : roleBean.getRole_name());
        return params;
    }

    private static String typeOf(int requestCode) {
        switch (requestCode) {
            case SHARE_REQUEST_CODE:
                return TYPE_SHARE;
            case LIKE_REQUEST_CODE:
                return TYPE_LIKE;
            case INVITE_REQUEST_CODE:
                return TYPE_INVITE;
            default:
                return null;
        }
    }

    private void fail(int requestCode) {
        failType(typeOf(requestCode));
    }

    private void failType(String type) {
        if (ifbReslut == null) {
            return;
        }
        if (TYPE_SHARE.equals(type)) {
            ifbReslut.reslutFacebookShareFail();
        } else if (TYPE_LIKE.equals(type)) {
            ifbReslut.relutFacebookLikeFail();
        } else if (TYPE_INVITE.equals(type)) {
            ifbReslut.reslutFacebookInviteFail();
        }
    }

    /**
     * A failed call: report → the type's fail callback, award → reslutAwardFail, list → logged.
     */
    private void failed(String cancelCode) {
        if (cancelCode == null) {
            return;
        }
        if (cancelCode.startsWith(CODE_REPORT)) {
            failType(cancelCode.substring(CODE_REPORT.length()));
        } else if (cancelCode.startsWith(CODE_AWARD)) {
            if (ifbReslut != null) {
                ifbReslut.reslutAwardFail();
            }
        }
    }

    @Override
    public void dismissDialog() {
    }

    @Override
    public void onCompleted(String data) {
    }

    @Override
    public void noNetwork(String cancelCode) {
        Log.e(TAG, cancelCode + ": no network");
        failed(cancelCode);
    }

    @Override
    public void failData(int errorCode, String message, String cancelCode) {
        Log.e(TAG, cancelCode + ": failed " + errorCode + " " + message);
        failed(cancelCode);
    }

    @Override
    public void onSuccueesData(int code, String message, Object data, String cancelCode) {
        Log.v(TAG, cancelCode + ": " + code + " " + message + " " + data);
        if (code != 200) {
            failed(cancelCode);
            return;
        }
        if (CODE_LIST.equals(cancelCode)) {
            // an answer without a list reads as an empty one
            activityList = new ArrayList<>();
            if (data instanceof JsonElement && ((JsonElement) data).isJsonArray()) {
                activityList = HttpConfig.HttpConfig.getGson().fromJson((JsonElement) data,
                        new TypeToken<List<ActivityBean>>() {
                        }.getType());
            }
            if (ifbReslut != null) {
                ifbReslut.reslutActivityList(new ArrayList<>(activityList));
            }
        } else if (cancelCode != null && cancelCode.startsWith(CODE_REPORT)) {
            reportDone(cancelCode.substring(CODE_REPORT.length()), 1);
        } else if (cancelCode != null && cancelCode.startsWith(CODE_AWARD)) {
            reportDone(cancelCode.substring(CODE_AWARD.length()), 2);
        }
    }

    private void reportDone(String type, int status) {
        if (ifbReslut != null) {
            List<FBToolsBean> result = new ArrayList<>();
            result.add(new FBToolsBean(type, status));
            ifbReslut.reslutFBData(result);
        }
    }
}
