/*
 * Sends game analytics events to AppsFlyer and Firebase Analytics, enriched with the current role
 * and account identifiers that SPGameSdk.GAME_SDK holds. Public af* and game* methods build a
 * parameter map and pass it to one of the commitEventData overloads, which set the AppsFlyer
 * customer ID, log the event, forward the same map to commitFirebaseAnalytics, and optionally
 * store it through GameEventLogic. Loading, install and milestone events are sent only once, using
 * EventRecordStore as the record of what was already sent. isLog, driven by the remote config's
 * event_status, gates both logcat output and the GameEventLogic record.
 */
package com.zaldenia.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import m.EventRecordStore;
import m.Logger;

/**
 * 事件处理类
 */
public enum SPGameEvent implements IView {
    /**
     * The single enum constant makes this a process-wide singleton, so spGameEventLogic is shared
     * by every caller.
     */
    SPEVENT;
    /**
     * Created lazily by getSpGameEventLogic and used only when isLog returns true.
     */
    private GameEventLogic spGameEventLogic;

    /**
     * af 登录事件
     */
    public void afLogin(String type) {
        if (isLog()) {
            Log.e("trackEvent", "Event=用于记录用户登录事件");
        }
        // Firebase receives this as its standard LOGIN event, with the login type under
        // af_content.
        commitEventData("af_login", "af_content", type);
    }

    /**
     * af 账号注册方法
     *
     * @param registerType 注册方式
     */
    public void afCompleteRegistration(String registerType) {
        try {
            if (isLog()) {
                Log.e("trackEvent", "Event=用于记录用户注册方法");
            }
            // Only this method swallows exceptions from the commit path; the other af* methods let
            // them reach the caller.
            commitEventData("af_complete_registration", "af_registration_method", registerType);
        } catch (Exception e) {

        }

    }

    /**
     * 购买月卡
     *
     * @param duration 月卡时间
     */
    public void afSubscribe(String duration) {
        if (isLog()) {
            Log.e("trackEvent", "Event=购买月卡");
        }
        // Sent through the map overload, so no af_userName is added, and Firebase receives it as
        // EARN_VIRTUAL_CURRENCY.
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", duration);
        commitEventData("af_subscribe", map);
    }

    /**
     * 教程完成
     *
     * @param dungeon 副本
     */
    public void afTurorialCompletion(String dungeon) {
        if (isLog()) {
            Log.e("trackEvent", "Event=用于记录教程完成");
        }
        // Renamed to TUTORIAL_COMPLETE for Firebase; AppsFlyer keeps af_tutorial_completion.
        commitEventData("af_tutorial_completion", "af_content_id", dungeon);
    }

    /**
     * @param context
     * @param price          价格
     * @param orderId        订单id
     * @param goodsContent   商品内容
     * @param goodsId        商品id
     * @param goodsCurrrency 货币类型
     */
    public void afPurchase(Context context, String price, String orderId, String goodsContent, String goodsId, String goodsCurrrency) {
        // The checks run in order and the first failure returns before anything is sent to either
        // service.
        if (SPGameSdk.GAME_SDK.getApplication().getApplicationContext() == null) {
            return;
        }
        if (isLog()) {
            Log.e("trackEvent", "Event=追踪收入");
        }
        // Other paths substitute an empty RoleInfo, but a purchase is dropped unless a role has
        // already been set on the SDK.
        if (SPGameSdk.GAME_SDK.getRoleInfo() == null) {
            Logger.warn("commitEventData=请先初始化角色数据");
            return;
        }
        // Each missing field shows a toast on the caller's context and stops; for example, price
        // "" with a valid orderId produces only the price toast.
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(context, "追踪收入=价格不能为空,检查价格传值", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(context, "追踪收入=订单id不能为空，检查订单id传真", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(goodsCurrrency)) {
            Toast.makeText(context, "追踪收入=货币类型不能为空，检查货币类型传值", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(goodsId)) {
            Toast.makeText(context, "追踪收入=商品id不能为空，检查商品id传值", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(goodsContent)) {
            Toast.makeText(context, "追踪收入=商品内容不能为空，检查商品内容传值", Toast.LENGTH_SHORT).show();
            return;
        }

        // af_revenue is later copied into Firebase's value parameter and parsed as a double, so a
        // price such as "4.99" works, while a non-numeric price throws after AppsFlyer has already
        // been called.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_content_type", goodsContent);
        eventValue.put("af_content_id", goodsId);
        eventValue.put("af_currency", goodsCurrrency);
        eventValue.put("af_order_id", orderId);
        eventValue.put("af_role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        eventValue.put("af_userName", SPGameSdk.GAME_SDK.getTokenLogic().getUserName(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        eventValue.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        // The customer ID is userId and uuid joined by an underscore; for example, userId "42" and
        // uuid "u1" give "42_u1". It is reset before every event so the event is tied to the
        // account that is currently signed in.
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        // The callbacks only log the outcome; an AppsFlyer failure neither retries nor prevents
        // the Firebase send below.
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.log(new Object[]{"af event : af_purchase  success"});
            }

            @Override
            public void onError(int i, String s) {
                Logger.log(new Object[]{"af event : af_purchase  fail : " + s + "   code : " + i});
            }
        });
        // commitFirebaseAnalytics adds value and currency keys into this same map.
        commitFirebaseAnalytics("af_purchase", eventValue);
        if (isLog()) {
            // The record is stored with the role's server and level details and happens only when
            // event logging is switched on in config.
            getSpGameEventLogic().record("af_purchase", eventValue, SPGameSdk.GAME_SDK.getRoleInfo().getServer_id(), SPGameSdk.GAME_SDK.getRoleInfo().getServer_name(), SPGameSdk.GAME_SDK.getRoleInfo().getRole_name(), SPGameSdk.GAME_SDK.getRoleInfo().getRole_level(), SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        }

    }

    /**
     * 角色创建
     *
     * @param info
     */
    public void afCreaterole(String info) {
        if (isLog()) {
            Log.e("trackEvent", "Event=创角");
        }
        // No Firebase mapping exists for af_createrole, so both services receive the same name.
        commitEventData("af_createrole", "af_content_id", info);
    }

    /**
     * 次留
     */
    public void afDailycheck(String info) {
        if (isLog()) {
            Log.e("trackEvent", "Event=次留（领取登录奖励）");
        }
        // Sent under its own name to both services, with the info string as af_content_id.
        commitEventData("af_dailycheck", "af_content_id", info);
    }


    /**
     * 用户成就解锁（成就名称）
     *
     * @param name 游戏内成就名称
     */
    public void afAchievementUnlocked(String name) {
        if (isLog()) {
            Log.e("trackEvent", "Event=用于记录成就解锁事件");
        }
        // Renamed to UNLOCK_ACHIEVEMENT for Firebase.
        commitEventData("af_achievement_unlocked", "af_description", name);
    }

    /**
     * 用户等级成就解锁
     *
     * @param level 等级
     */
    public void afLevelAchieved(String level) {
        if (isLog()) {
            Log.e("trackEvent", "Event=用户达到的等级埋点");
        }
        // Renamed to LEVEL_UP for Firebase; the level string is sent under af_level.
        commitEventData("af_level_achieved", "af_level", level);
    }

    /**
     * 首充
     *
     * @param level 等级
     */
    public void afFirstpay(String level) {
        if (isLog()) {
            Log.e("trackEvent", "Event=首充");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("af_level", level);
        // Goes through the map overload, so no af_userName is attached.
        commitEventData("af_first", map);
    }

    /**
     * Shared path for single-field events: it wraps key and value in a new map, adds the role and
     * account fields, then sends the result to AppsFlyer, then Firebase, then the optional record.
     */
    private void commitEventData(String event, String key, String value) {
        if (SPGameSdk.GAME_SDK.getApplication().getApplicationContext() == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        // A missing role is replaced by a default RoleInfo so that events before role setup are
        // still sent, with whatever values the default returns.
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }
        map.put("af_role_id", roleInfo.getRole_id());
        map.put("af_userName", SPGameSdk.GAME_SDK.getTokenLogic().getUserName(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        // Uses the application context, so callers need not pass a Context.
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), event, map, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.log(new Object[]{"af event : " + event + "  success"});
            }

            @Override
            public void onError(int i, String s) {
                Logger.log(new Object[]{"af event : " + event + "  fail : " + s + "   code : " + i});
            }
        });
        commitFirebaseAnalytics(event, map);
        if (isLog()) {
            getSpGameEventLogic().record(event, map, roleInfo.getServer_id(), roleInfo.getServer_name(), roleInfo.getRole_name(), roleInfo.getRole_level(), roleInfo.getRole_id());
        }
    }

    /**
     * Adds af_role_id and af_uuid directly into the caller's map, which is therefore modified. It
     * skips the application-context check and the af_userName field that the three-argument form
     * performs.
     */
    private void commitEventData(String event, Map<String, Object> content) {
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }
        content.put("af_role_id", roleInfo.getRole_id());
        content.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), event, content, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.log(new Object[]{"af event : " + event + "  success"});
            }

            @Override
            public void onError(int i, String s) {
                Logger.log(new Object[]{"af event : " + event + "  fail : " + s + "   code : " + i});
            }
        });
        commitFirebaseAnalytics(event, content);
        if (isLog()) {
            getSpGameEventLogic().record(event, content, roleInfo.getServer_id(), roleInfo.getServer_name(), roleInfo.getRole_name(), roleInfo.getRole_level(), roleInfo.getRole_id());
        }
    }

    /**
     * Renames known af_* events to Firebase standard event names before sending. The AppsFlyer
     * call has already used the original name, so only the Firebase name changes.
     */
    private void commitFirebaseAnalytics(String event, Map<String, Object> content) {
        if (TextUtils.equals(event, "af_purchase")) {
            event = FirebaseAnalytics.Event.PURCHASE;
            // Copies the AppsFlyer revenue and currency into the parameter names Firebase uses for
            // purchases.
            content.put("value", content.get("af_revenue"));
            content.put(FirebaseAnalytics.Param.CURRENCY, content.get("af_currency"));
        } else if (TextUtils.equals(event, "af_level_achieved")) {
            event = FirebaseAnalytics.Event.LEVEL_UP;
        } else if (TextUtils.equals(event, "af_complete_registration")) {
            event = FirebaseAnalytics.Event.SIGN_UP;
        } else if (TextUtils.equals(event, "af_tutorial_completion")) {
            event = FirebaseAnalytics.Event.TUTORIAL_COMPLETE;

        } else if (TextUtils.equals(event, "af_achievement_unlocked")) {
            event = FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT;
        } else if (TextUtils.equals(event, "af_login")) {
            event = FirebaseAnalytics.Event.LOGIN;
        } else if (TextUtils.equals(event, "af_subscribe")) {
            // Names not listed above, including custom events, reach Firebase unchanged.
            event = FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY;
        }
        Bundle firebaseContent = new Bundle();
        // Every value is converted to text through string concatenation, so a null becomes "null".
        // Only the key equal to Param.VALUE is sent as a double.
        Iterator<String> iterator = content.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = content.get(key) + "";
            if (TextUtils.equals(FirebaseAnalytics.Param.VALUE, key)) {
                firebaseContent.putDouble(key, Double.parseDouble(value));
            } else {
                firebaseContent.putString(key, value);
            }
        }
        // The Firebase user ID uses the same userId_uuid format as the AppsFlyer customer ID,
        // which keeps the two services aligned.
        FirebaseAnalytics.getInstance(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()).setUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        FirebaseAnalytics.getInstance(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()).logEvent(event, firebaseContent);
    }


    /**
     * 自定义事件
     *
     * @param evenContent 事件内容
     */
    public void gameCustomEvent(String evenName, Map<String, Object> evenContent) {
        // Behaves like the map form of commitEventData, but also accepts a null map. A non-null
        // map from the caller gains af_role_id and af_uuid.
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }
        if (evenContent == null) {
            evenContent = new HashMap<>();
        }
        evenContent.put("af_role_id", roleInfo.getRole_id());
        evenContent.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), evenName, evenContent, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.log(new Object[]{"af event : " + evenName + "  success"});
            }

            @Override
            public void onError(int i, String s) {
                Logger.log(new Object[]{"af event : " + evenName + "  fail : " + s + "   code : " + i});
            }
        });
        // The Firebase renaming also applies here, so a custom name such as af_login would reach
        // Firebase as LOGIN.
        commitFirebaseAnalytics(evenName, evenContent);
        if (isLog()) {
            getSpGameEventLogic().record(evenName, evenContent, roleInfo.getServer_id(), roleInfo.getServer_name(), roleInfo.getRole_name(), roleInfo.getRole_level(), roleInfo.getRole_id());
        }
    }

    /**
     * sdk 加载
     */
    public void gameLoadingEvent(Context context, @LoadingEvent.LOADING_EVENT_TYPE String loadEventName) {
        // Once-only guard. The flag is set only after commitLoadingEvent returns, so if it throws,
        // the next call tries again.
        if (EventRecordStore.isRecorded(context, loadEventName)) {
            return;
        }
        commitLoadingEvent(loadEventName);
        EventRecordStore.markRecorded(context, loadEventName, true);
    }

    /**
     * 打开注册界面
     */
    public void gameOpenRegisterPage(Context context) {
        // Same once-only guard, keyed on the register-page constant.
        if (EventRecordStore.isRecorded(context, LoadingEvent.EVENT_OPEN_REGISTER)) {
            return;
        }
        commitLoadingEvent(LoadingEvent.EVENT_OPEN_REGISTER);
        EventRecordStore.markRecorded(context, LoadingEvent.EVENT_OPEN_REGISTER, true);
    }

    /**
     * sdk 安装
     */
    public void sdkInstall(Context context) {
        // Same once-only guard, so the install event is sent the first time the flag is missing.
        if (EventRecordStore.isRecorded(context, LoadingEvent.EVENT_SDK_INSTALL)) {
            return;
        }
        commitLoadingEvent(LoadingEvent.EVENT_SDK_INSTALL);
        EventRecordStore.markRecorded(context, LoadingEvent.EVENT_SDK_INSTALL, true);
    }

    /**
     * 开始游戏
     */
    public void startPlayGame(Context context) {
        // Sent with an empty af_content_id through the full path, including Firebase and the
        // record, unlike the loading events.
        if (EventRecordStore.isRecorded(context, "af_start_play_game")) {
            return;
        }
        commitEventData("af_start_play_game", "af_content_id", "");
        EventRecordStore.markRecorded(context, "af_start_play_game", true);
    }


    /**
     * 游戏中的事件
     */
    public void gamePlayingEvent(Context context, String role_level, @GamePlayingEvent.PLAYING_EVENT_TYPE String event) {
        // The event string serves as both the de-duplication key and the event name; role_level is
        // sent as af_level.
        if (EventRecordStore.isRecorded(context, event)) {
            return;
        }
        commitEventData(event, "af_level", role_level);
        EventRecordStore.markRecorded(context, event, true);
    }


    /**
     * Loading events go only to AppsFlyer, with no parameters and no Firebase send or record. The
     * customer ID here is getUserId alone, without the uuid suffix, and it is set only when that
     * ID is non-empty.
     */
    private void commitLoadingEvent(String eventName) {
        String userName = SPGameSdk.GAME_SDK.getTokenLogic().getUserId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        if (!TextUtils.isEmpty(userName)) {
            AppsFlyerLib.getInstance().setCustomerUserId(userName);
        }
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), eventName, null, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("ZaldeNia", "af event : " + eventName + "  success");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("ZaldeNia", "af event : " + eventName + "  fail : " + s + "   code : " + i);
            }
        });
    }

    /**
     * Lazy creation is not synchronized. The enum passes itself as the IView, so GameEventLogic
     * reports results through the callbacks below.
     */
    public GameEventLogic getSpGameEventLogic() {
        if (spGameEventLogic == null) {
            spGameEventLogic = new GameEventLogic(this);
        }
        return spGameEventLogic;
    }

    /**
     * Only onSuccueesData acts on results; the other IView callbacks are no-ops.
     */
    @Override
    public void dismissDialog() {

    }

    @Override
    public void onCompleted(String data) {

    }

    @Override
    public void noNetwork(String cancelCode) {

    }

    @Override
    public void failData(int errorCode, String message, String cancelCode) {

    }

    @Override
    public void onSuccueesData(int code, String message, Object object, String cancelCode) {
        // A non-200 code is translated to a message through CodeType and logged as an error; a 200
        // response is ignored.
        if (code != 200) {
            Logger.error(CodeType.COMMON_TYPE.getCodeType(code));
        }
    }

    /**
     * Returns false whenever the context, the token logic or the config is unavailable, so logging
     * stays off before the SDK is set up.
     */
    public boolean isLog() {
        if (SPGameSdk.GAME_SDK.getmContext() == null) {
            return false;
        }
        if (SPGameSdk.GAME_SDK.getTokenLogic() == null) {
            return false;
        }
        if (SPGameSdk.GAME_SDK.getTokenLogic().getConfig(SPGameSdk.GAME_SDK.getmContext()) == null) {
            return false;
        }
        // Logging and recording are enabled only when event_status is exactly 1.
        return SPGameSdk.GAME_SDK.getTokenLogic().getConfig(SPGameSdk.GAME_SDK.getmContext()).getEvent_status() == 1;
    }

    /**
     * 加载阶段的事件
     */
    public static class LoadingEvent {
        /**
         * Each value is both the AppsFlyer event name and the EventRecordStore key, so renaming
         * one resets its once-only state.
         */
        public static final String EVENT_SDK_INSTALL = "sdk_install";
        public static final String EVENT_LOADING_START = "af_loading_start";
        public static final String EVENT_LOADING_10 = "af_loading_10";
        public static final String EVENT_LOADING_25 = "af_loading_25";
        public static final String EVENT_LOADING_50 = "af_loading_50";
        public static final String EVENT_LOADING_75 = "af_loading_75";
        public static final String EVENT_LOADING_99 = "af_loading_99";
        public static final String EVENT_LOADING_100 = "af_loading_100";
        public static final String EVENT_OPEN_REGISTER = "af_open_register_page";

        /**
         * Source-only marker on parameters; nothing checks that callers actually pass one of these
         * constants.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface LOADING_EVENT_TYPE {
        }
    }

    /**
     * 游戏中的事件
     */
    public static class GamePlayingEvent {
        /**
         * These names are used in the same way by gamePlayingEvent, as both the sent event name
         * and the once-only key.
         */
        public static final String EVENT_PLAYING_10_MIN = "af_play_10_min";
        public static final String EVENT_PLAYING_30_MIN = "af_play_30_min";
        public static final String EVENT_PLAYING_2_LEVEL = "af_arrived_2_level";

        @Retention(RetentionPolicy.SOURCE)
        public @interface PLAYING_EVENT_TYPE {
        }
    }
}
