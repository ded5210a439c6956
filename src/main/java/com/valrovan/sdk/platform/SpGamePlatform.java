/*
 * Adapts SPGameSdk to the ThridPartyPlatform contract. init hands the Unity player and an init
 * listener to the SDK. login stores the returned uid and token for doFusionSdkLogin, setRoleData
 * converts the game's role for the SDK and FBTools, and parseOrderAndPay turns an order JSON into
 * a purchase. Lifecycle calls are forwarded only once isInit is true. invokeMethod dispatches
 * named extension calls, and it and the IFBReslut callbacks return most results asynchronously
 * through CallbackHandler.compatCallback, keyed by the method name the game used.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.google.gson.JsonObject;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.fb.ActivityBean;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.fb.FBToolsBean;
import com.zaldenia.sdk.model.fb.IFBReslut;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IReslutReward;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is registered as FBTools' result listener in init, so its fields hold the Facebook
 * activity state for the session and are shared between invokeMethod requests and the later
 * IFBReslut callbacks that answer them.
 */
public class SpGamePlatform extends ThridPartyPlatform implements IFBReslut {

    private static final String TAG = "ZaldeNiaPlatform";
//    facebook相关
    private List<ActivityBean> fbData;
    /**
     * Last per-activity outcome list handed to reslutFBData; it is only read inside that callback.
     */
    private List<FBToolsBean> fbToolsBeans;
    /**
     * Set to "0" only by the getAllActivityList request and reset to "5" at the end of every
     * reslutActivityList, so each request forwards exactly one list to the game.
     */
    private String activityType = "0";  //0代表要查询所有活动
    /**
     * Raised when a share, like or invite dialog is launched and cleared after a list is
     * forwarded; it is only written to the log.
     */
    private boolean isShowLog = false;//是否输出活动列表返回日志
    /**
     * The six status and id fields keep the last type "1", "2" and "3" entries seen in any list;
     * they are never reset, so a type missing from a later list keeps its earlier values, and they
     * stay 0 until one arrives.
     */
    private int fbShareStatus = 0;//分享状态
    private int fbShareActivityId = 0;//分享时的活动id
    private int fbLikeStatus = 0;//点赞状态
    private int fbLikeActivityId = 0;//点赞时的活动id
    private int fbInviteStatus = 0;//邀请状态
    private int fbInviteActivityId = 0;//邀请时的活动id

    /**
     * Set in init; purchasing, the user and member center pages, the Facebook dialogs and
     * onConfigurationChanged use it instead of the activity or context passed to them.
     */
    private Activity mActivity = null;
    /**
     * Becomes true only when the SDK reports a successful init and an initListener was supplied;
     * every lifecycle forwarder checks it.
     */
    private boolean isInit = false;
    /**
     * uid and loginToken are overwritten on every successful login.
     */
    private String uid;
    private String loginToken;
    /**
     * Latest role passed to setRoleData; parseOrderAndPay reads its role and server fields, so a
     * payment needs setRoleData to have run first.
     */
    private GameRoleBean gameRoleBean;

    /**
     * Left empty; all SDK setup is done in init.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    /**
     * Stores the activity, passes the Unity player to the SDK, starts SDK init with the launcher
     * icon and a listener, then registers this object for Facebook results. The outcome is
     * asynchronous: isInit and initListener are only touched inside the listener.
     */
    @Override
    public void init(Activity activity, Properties properties, CallbackHandler.OnInitListener initListener) {
        mActivity = activity;
        // Reads the private mUnityPlayer field of the supplied activity by reflection; any
        // failure, such as an activity that is not a UnityPlayerActivity, is caught and printed,
        // and init continues without a player set on the SDK.
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class<?> unityActivityClass = classLoader.loadClass("com.unity3d.player.UnityPlayerActivity");
            UnityPlayerActivity unityActivity = (UnityPlayerActivity)unityActivityClass.newInstance();
            Field declaredField = unityActivityClass.getDeclaredField("mUnityPlayer");
            declaredField.setAccessible(true);
            UnityPlayer unityPlayer = (UnityPlayer) declaredField.get(activity);
            SPGameSdk.GAME_SDK.setmUnityPlayer(unityPlayer);
            Log.e(TAG, "ZaldeNia-setmUnityPlayer");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "ZaldeNia-初始化调用");
        // The icon is the drawable resource named ic_launcher, looked up through ResourcesUtil.
        SPGameSdk.GAME_SDK.init(activity, ResourcesUtil.get().getDrawable("ic_launcher"), new ISPGameListener() {
            /**
             * 初始化成功回调
             */
            public void successInit() {
                // isInit is set only inside this null check, so a null initListener leaves the
                // platform marked uninitialised even after the SDK succeeds.
                if(initListener != null){
                    initListener.onSuccess();
                    isInit = true;
                    Log.e(TAG, "ZaldeNia-初始化成功");
                }

            }

            /**
             * 初始化失败回调
             */
            public void failInit() {
                if (initListener != null) {
                    // Failure is reported with code -201 and the text of the string resource
                    // lnfusion_platform_init_fail.
                    initListener.onFailure(-201, ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("lnfusion_platform_init_fail")));
                    isInit = false;
                    Log.e(TAG, "ZaldeNia-初始化失败");
                }
            }

            /**
             * 交易成功回调
             */
            public void paySuccess() {

            }

            /**
             * 交易失败回调
             */
            public void payFail() {

            }
        });

//        设置facebook回调
        FBTools.FB_TOOLS.setIfbReslut(this);
    }

    /**
     * Shows the SDK login; only success continues the flow. Failure and close are only logged, so
     * the game gets no login callback in those cases.
     */
    @Override
    public void login(final Activity activity) {
//        SpringGame登录
        SPGameSdk.GAME_SDK.login(activity, new ILoginListener() {
            @Override
            public void resultBindEmailSuccess() {

            }

            @Override
            public void resultBindEmailFail() {

            }

            // The uid and token are stored before doFusionSdkLogin runs and are passed in uid,
            // token order, the same order getLoginParam reads as params[0] and params[1].
            @Override
            public void loginSuccess(String uid, String token) {
//                登录成功后回调
                SpGamePlatform.this.uid = uid;
                SpGamePlatform.this.loginToken = token;
                doFusionSdkLogin(activity,uid,loginToken);
                Log.e(TAG, "ZaldeNia-登录成功-"+uid);
            }

            @Override
            public void loginFail() {
                Log.e(TAG, "ZaldeNia-登录失败");
            }

            @Override
            public void loginClose() {
                Log.e(TAG, "ZaldeNia-关闭登录");
            }


            // The game hears about a logout only through this callback; logout() itself sends
            // nothing to CallbackHandler.
            @Override
            public void logOut() {
//                注销回调
                CallbackHandler.onLogoutSuccess();
                Log.e(TAG, "ZaldeNia-账号退出");
            }
        });
    }

    /**
     * Only asks the SDK to log out; the game notification comes from the logOut callback
     * registered in login.
     */
    @Override
    public void logout(Activity activity) {
//        SpringGame注销
        SPGameSdk.GAME_SDK.logOut(activity);
    }

    /**
     * Calls onGameExit at once without any SDK exit step; exitListener must be non-null.
     */
    @Override
    public void exit(final Activity activity, final CallbackHandler.OnExitListener exitListener) {
//        不调用SpringGame退出,直接回调游戏退出
        exitListener.onGameExit();
    }

    /**
     * Always stores the role and updates the Facebook role bean first, then reports to the SDK
     * only for the two types the switch handles; any other type stops after the Facebook update.
     */
    @Override
    public void setRoleData(Context context, final GameRoleBean roleBean) {
        this.gameRoleBean = roleBean;
        final RoleInfo roleInfo = new RoleInfo();
        roleInfo.setServer_id(roleBean.getServer_id());
        roleInfo.setServer_name(roleBean.getServer_name());
        roleInfo.setRole_level(roleBean.getLevel());
        roleInfo.setRole_name(roleBean.getRolename());
        roleInfo.setRole_id(roleBean.getRoleid());

//        facebook设置角色信息
        RoleBean facebookRoleBean = new RoleBean();
        facebookRoleBean.setRole_id(roleBean.getRoleid());
        facebookRoleBean.setServer_id(roleBean.getServer_id());
        facebookRoleBean.setRole_name(roleBean.getRolename());
        FBTools.FB_TOOLS.setRoleBean(facebookRoleBean);

        // Game type codes map to SDK codes: "3" becomes 1 and "1" becomes 2, so a role entering a
        // server with type "3" is sent with setType(1). A null type throws NullPointerException,
        // since a String switch dereferences its value.
        switch (roleBean.getType()){
//            进服上报
            case "3":
                roleInfo.setType(1);
                // reportRoleData takes no role argument, so the role is stored with setRoleInfo
                // first.
                SPGameSdk.GAME_SDK.setRoleInfo(roleInfo);
                SPGameSdk.GAME_SDK.reportRoleData(new IRoleInfo() {
                    @Override
                    public void roleInfoSuccessResult() {
                        Log.e(TAG,"ZaldeNia-进服上报成功");
                    }

                    @Override
                    public void roleinfoFailResult() {
                        Log.e(TAG,"ZaldeNia-进服上报失败");
                    }
                });
                break;
//                创角上报
            case "1":
                // Role creation also fires the afCreaterole event with "SUCCESS" right after the
                // report request, without waiting for the report result.
                roleInfo.setType(2);
                SPGameSdk.GAME_SDK.setRoleInfo(roleInfo);
                SPGameSdk.GAME_SDK.reportRoleData(new IRoleInfo() {
                    @Override
                    public void roleInfoSuccessResult() {
                        Log.e(TAG,"ZaldeNia-创角上报成功");
                    }

                    @Override
                    public void roleinfoFailResult() {
                        Log.e(TAG,"ZaldeNia-创角上报失败");
                    }
                });
//                AF打点创角success上报
                SPGameEvent.SPEVENT.afCreaterole("SUCCESS");
                break;
        }
    }

    /**
     * This and the other lifecycle forwarders below pass events on only after a successful init;
     * before that the SDK never sees lifecycle changes.
     */
    @Override
    public void onStop(Activity context) {
        if(isInit){
            SPGameSdk.GAME_SDK.onStop();
        }
    }

    @Override
    public void onDestroy(Activity context) {
        if(isInit){
            SPGameSdk.GAME_SDK.onDestroy();
        }
    }

    @Override
    public void onResume(Activity context) {
        if(isInit){
            SPGameSdk.GAME_SDK.onResume(context);
        }
    }

    @Override
    public void onPause(Activity context) {
        if(isInit){
            SPGameSdk.GAME_SDK.onPause();
        }
    }

    @Override
    public void onStart(Activity context) {
        if(isInit){
            SPGameSdk.GAME_SDK.onStart();
        }
    }

    /**
     * Restart is the only lifecycle event also forwarded to FBTools.
     */
    @Override
    public void onRestart(Activity context) {
        if(isInit){
            SPGameSdk.GAME_SDK.onRestart(context);
            FBTools.FB_TOOLS.onRestart();
        }
    }

    /**
     * Intents are not forwarded to either SDK.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Results go to both SPGameSdk and FBTools so an activity started by either can reach its
     * owner; both are skipped before init succeeds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(isInit){
            SPGameSdk.GAME_SDK.onActivityResult(requestCode,resultCode,data);
            FBTools.FB_TOOLS.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * The new configuration itself is not passed on; the SDK receives the activity stored in init,
     * and the call is skipped if none was stored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(isInit && mActivity != null){
            SPGameSdk.GAME_SDK.onConfigurationChanged(mActivity);
        }
    }

    /**
     * Packs the first two params as uid and token; fewer than two throws
     * ArrayIndexOutOfBoundsException. For example ("u1", "t9") gives {"uid":"u1","token":"t9"}.
     */
    @Override
    protected JSONObject getLoginParam(String... params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid",params[0]);
        jsonObject.put("token",params[1]);
        return jsonObject;
    }

    /**
     * Builds a purchase request from the order JSON plus the role stored by setRoleData and starts
     * it on mActivity rather than the given context. Only success reaches onChargeListener; fail
     * and make-up results are only logged.
     */
    @Override
    protected void parseOrderAndPay(final Context context, JsonObject jsonObject, final CallbackHandler.OnChargeListener onChargeListener) {
        // sku sits under config.sku; if that path is missing or not a string the exception is
        // caught and an empty goods id is sent, so the purchase still starts.
        String sku = "";
        try {
            sku = jsonObject.get("config").getAsJsonObject().get("sku").getAsString();
        }catch (Exception e){
            Log.e(TAG,"ZaldeNia-sku获取错误");
        }
        Log.e(TAG,"ZaldeNia-sku:"+sku);
        PurchasingParam purchasingParam = new PurchasingParam();
        // Unlike sku, gold, order_id, cp_goodName and ext are read without a guard, so the order
        // JSON must contain all four as primitive values.
        purchasingParam.setAmount(jsonObject.get("gold").getAsString());
        purchasingParam.setGame_order_id(jsonObject.get("order_id").getAsString());
        // gameRoleBean must already be set by setRoleData, since its role and server fields are
        // read directly.
        purchasingParam.setGame_role_id(gameRoleBean.getRoleid());
        purchasingParam.setGame_role_name(gameRoleBean.getRolename());
        purchasingParam.setGame_role_level(gameRoleBean.getLevel());
        purchasingParam.setGoods_id(sku);
        purchasingParam.setGoods_name(jsonObject.get("cp_goodName").getAsString());
        purchasingParam.setServer_id(gameRoleBean.getServer_id());
        purchasingParam.setServer_name(gameRoleBean.getServer_name());
        purchasingParam.setExtension(jsonObject.get("ext").getAsString());

        SPGameSdk.GAME_SDK.purchasing(mActivity, purchasingParam, new IPurchasingListener() {
            @Override
            public void success() {
                // Success carries a fixed amount of 0 and the identifier zaldenia rather than
                // values from the order.
                PayResult payResult = new PayResult();
                payResult.setAmount(0L);
                payResult.setPayIdentify("zaldenia");
                onChargeListener.onSuccess(payResult);
                Log.e(TAG,"ZaldeNia-支付成功");
            }

            @Override
            public void fail() {
                Log.e(TAG,"ZaldeNia-支付失败");
            }

            @Override
            public void makeUpsuccess() {
                Log.e(TAG,"ZaldeNia-补单成功");
            }

            @Override
            public void makeUpFail() {
                Log.e(TAG,"ZaldeNia-补单失败");
            }
        });
    }

    /**
     * Runs every if block whose string equals method; the names are distinct, so at most one
     * matches and an unknown name does nothing. It always returns null, so results reach the game
     * only through CallbackHandler.compatCallback under the same method name, or not at all for
     * the fire-and-forget events.
     */
    @Override
    public Object invokeMethod(final Activity activity, String method, String json) {
        Log.e(TAG,"Zaldenia-拓展接口调用-"+method+"-"+json);
//        次留
        if("loginHistroy".equals(method)){
            Log.e(TAG,"次留接口");
            SPGameSdk.GAME_SDK.loginHistroy();
        }

//        检测邮箱是否绑定
        if("isEmailBind".equals(method)){
            // The bind state is sent asynchronously as isBind "1" or "0" under isEmailBind rather
            // than returned; isEmailBind is queried twice, once for the log and once for the
            // branch.
            Log.e(TAG,"检测邮箱是否已绑定-"+SPGameSdk.GAME_SDK.isEmailBind());
            if(SPGameSdk.GAME_SDK.isEmailBind()){
//                已绑定
                JSONObject isEmailBindJson = new JSONObject();
                try{
                    isEmailBindJson.put("isBind","1");
                    CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "isEmailBind", isEmailBindJson);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{
//                未绑定
                JSONObject isEmailBindJson = new JSONObject();
                try{
                    isEmailBindJson.put("isBind","0");
                    CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "isEmailBind", isEmailBindJson);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

//        打开邮箱绑定页
        if("openEmailBind".equals(method)){
            // The bind outcome is posted under openEmailBind with isBindSuc "1" or "0".
            SPGameSdk.GAME_SDK.openEmailBind(activity, new IEmailBindResult() {
                @Override
                public void resultBindEmailSuccess() {
                    JSONObject openEmailBindJson = new JSONObject();
                    try{
                        openEmailBindJson.put("isBindSuc","1");
                        CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "openEmailBind", openEmailBindJson);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Log.e(TAG,"邮箱绑定成功");
                }

                @Override
                public void resultBindEmailFail() {
                    JSONObject openEmailBindJson = new JSONObject();
                    try{
                        openEmailBindJson.put("isBindSuc","0");
                        CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "openEmailBind", openEmailBindJson);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Log.e(TAG,"邮箱绑定失败");
                }
            });
        }

//        play商店评价
        if ("playReviews".equals(method)){
            // The review outcome is posted under playReviews with isReviewsSuc "1" or "0".
            SPGameSdk.GAME_SDK.playReviews(activity, new IPlayReviews() {
                @Override
                public void reviewSuccess() {
                    JSONObject playReviewsJson = new JSONObject();
                    try{
                        playReviewsJson.put("isReviewsSuc","1");
                        CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "playReviews", playReviewsJson);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Log.e(TAG,"评分成功");
                }

                @Override
                public void reviewFail() {
                    JSONObject playReviewsJson = new JSONObject();
                    try{
                        playReviewsJson.put("isReviewsSuc","0");
                        CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "playReviews", playReviewsJson);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Log.e(TAG,"评分失败");
                }
            });
        }

//        注册奖励
        if("registeredReward".equals(method)){
            // The listener has only a success method, so the game hears about the registration
            // reward only when it succeeds, as isRegRewardSuc "1".
            SPGameSdk.GAME_SDK.registeredReward(new IReslutReward() {

                @Override
                public void reslutSuccess() {
                    JSONObject rewardJson = new JSONObject();
                    try{
                        rewardJson.put("isRegRewardSuc","1");
                        CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "registeredReward", rewardJson);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Log.e(TAG,"获取奖励成功");
                }
            });
        }

//        获取国家地区
        if ("getCountryZipCode".equals(method)){
            // The code is read synchronously but is still delivered through compatCallback under
            // the countryCode key.
            String countryCode = SystemUtil.getCountryZipCode(activity);
            Log.e(TAG,"获取当前地区代码-"+countryCode);
            JSONObject countryZipCodeJson = new JSONObject();
            try{
                countryZipCodeJson.put("countryCode",countryCode);
                CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "getCountryZipCode", countryZipCodeJson);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

//        打开用户中心
        if ("openUser".equals(method)){
            Log.e(TAG,"打开用户中心");
            // The user and member center pages open on mActivity, not on the activity argument.
            SPGameSdk.GAME_SDK.openUser(mActivity);
        }

//        打开会员中心
        if ("openMemberCenter".equals(method)){
            Log.e(TAG,"打开会员中心");
            SPGameSdk.GAME_SDK.openMemberCenter(mActivity);
        }

//        AF打点游戏等级更新
        if("afLevelAchieved".equals(method)){
            // json must be an object with a level key; its value is converted with toString, so 12
            // becomes "12". Bad JSON or a missing key throws JSONException, which is printed and
            // the event is skipped.
            try {
                JSONObject jsonObj = new JSONObject(json);
                String level = jsonObj.get("level").toString();
                Log.e(TAG,"level:"+level);
                SPGameEvent.SPEVENT.afLevelAchieved(level);
                Log.e(TAG,"AF打点上报-游戏级别-"+method);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

//        AF打点完成新手教程
        if("afTurorialCompletion".equals(method)){
            SPGameEvent.SPEVENT.afTurorialCompletion("SUCCESS");
            Log.e(TAG,"AF打点上报-完成新手教程-"+method);
        }

//        AF打点加入帮派
        if("afAchievementUnlocked".equals(method)){
            SPGameEvent.SPEVENT.afAchievementUnlocked("SUCCESS");
            Log.e(TAG,"AF打点上报-加入帮派-"+method);
        }

//        AF打点购买月卡
        if("afSubscribe".equals(method)){
            // Same level parsing as afLevelAchieved, but the report log after the catch runs even
            // when parsing failed and no event was sent.
            try {
                JSONObject jsonObj = new JSONObject(json);
                String level = jsonObj.get("level").toString();
                Log.e(TAG,"level:"+level);
                SPGameEvent.SPEVENT.afSubscribe(level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(TAG,"AF打点上报-购买月卡-"+method);
        }

//        AF打点首充
        if("afFirstpay".equals(method)){
            try {
                JSONObject jsonObj = new JSONObject(json);
                String level = jsonObj.get("level").toString();
                Log.e(TAG,"level:"+level);
                SPGameEvent.SPEVENT.afFirstpay(level);
                Log.e(TAG,"AF打点上报-首充-"+method);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

//        AF打点次留
        if("afDailycheck".equals(method)){
            SPGameEvent.SPEVENT.afDailycheck("SUCCESS");
            Log.e(TAG,"AF打点上报-次留-"+method);
        }

//        AF打点到达loading界面
        if("gameLoadingStart".equals(method)){
            // The loading milestones from here through gameLoading100 each call gameLoadingEvent
            // with a fixed event name per method string; none of them reads json.
            SPGameEvent.SPEVENT.gameLoadingEvent(activity,"af_loading_start");
            Log.e(TAG,"AF打点上报-到达loading界面-"+method);
        }

//        AF打点loading为10%
        if("gameLoading10".equals(method)){
            SPGameEvent.SPEVENT.gameLoadingEvent(activity,"af_loading_10");
            Log.e(TAG,"AF打点上报-loading达到10%-"+method);
        }

//        AF打点loading为25%
        if("gameLoading25".equals(method)){
            SPGameEvent.SPEVENT.gameLoadingEvent(activity,"af_loading_25");
            Log.e(TAG,"AF打点上报-loading达到25%-"+method);
        }

//        AF打点loading为50%
        if("gameLoading50".equals(method)){
            SPGameEvent.SPEVENT.gameLoadingEvent(activity,"af_loading_50");
            Log.e(TAG,"AF打点上报-loading达到50%-"+method);
        }

//        AF打点loading为75%
        if("gameLoading75".equals(method)){
            SPGameEvent.SPEVENT.gameLoadingEvent(activity,"af_loading_75");
            Log.e(TAG,"AF打点上报-loading达到75%-"+method);
        }

//        AF打点loading为99%
        if("gameLoading99".equals(method)){
            SPGameEvent.SPEVENT.gameLoadingEvent(activity,"af_loading_99");
            Log.e(TAG,"AF打点上报-loading达到99%-"+method);
        }

//        AF打点loading为100%
        if("gameLoading100".equals(method)){
            SPGameEvent.SPEVENT.gameLoadingEvent(activity,"af_loading_100");
            Log.e(TAG,"AF打点上报-loading达到100%-"+method);
        }

//        AF打点点击进入游戏按钮时
        if("startPlayGame".equals(method)){
            // Reports the start button press with only the activity; json is not read.
            SPGameEvent.SPEVENT.startPlayGame(activity);
            Log.e(TAG,"AF打点上报-点击进入游戏按钮时-"+method);
        }

//        AF打点角色达到2级
        if("gamePlaying2level".equals(method)){
            // gamePlaying2level, gamePlaying10min and gamePlaying30min share one pattern: level
            // from json plus a fixed event name passed to gamePlayingEvent, skipped on
            // JSONException.
            try {
                JSONObject jsonObj = new JSONObject(json);
                String level = jsonObj.get("level").toString();
                Log.e(TAG,"level:"+level);
                SPGameEvent.SPEVENT.gamePlayingEvent(activity,level,"af_arrived_2_level");
                Log.e(TAG,"AF打点上报-角色达到2级-"+method);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

//        AF打点完成创角后开始计算游戏时长达到10分钟
        if("gamePlaying10min".equals(method)){
            try {
                JSONObject jsonObj = new JSONObject(json);
                String level = jsonObj.get("level").toString();
                SPGameEvent.SPEVENT.gamePlayingEvent(activity,level,"af_play_10_min");
                Log.e(TAG,"AF打点上报-完成创角后开始计算游戏时长达到10分钟-"+method);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

//        AF打点完成创角后开始计算游戏时长达到30分钟
        if("gamePlaying30min".equals(method)){
            try {
                JSONObject jsonObj = new JSONObject(json);
                String level = jsonObj.get("level").toString();
                Log.e(TAG,"level:"+level);
                SPGameEvent.SPEVENT.gamePlayingEvent(activity,level,"af_play_30_min");
                Log.e(TAG,"AF打点上报-完成创角后开始计算游戏时长达到30分钟-"+method);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

//        AF打点追踪收入
        if("afPurchase".equals(method)){
            // All five keys are required; if any is missing JSONException skips the whole event,
            // and each value is sent in its string form.
            try {
                JSONObject jsonObj = new JSONObject(json);
                String revenueValue = jsonObj.get("revenueValue").toString();
                String af_order_id = jsonObj.get("af_order_id").toString();
                String contentType = jsonObj.get("contentType").toString();
                String contentId = jsonObj.get("contentId").toString();
                String currencyValue = jsonObj.get("currencyValue").toString();
                SPGameEvent.SPEVENT.afPurchase(activity,revenueValue,af_order_id,contentType,contentId,currencyValue);
                Log.e(TAG,"AF打点上报-追踪收入-"+method);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

//        FB活动相关
        if ("getAllActivityList".equals(method)){
            // Marks the next list callback as requested so reslutActivityList forwards it to the
            // game; the list arrives later through that callback, not here.
            activityType = "0";
            FBTools.FB_TOOLS.getActivityList("0",activity);
            Log.e(TAG,"zaldenia-获取全部活动");

        }

//        facebook分享请求相关
        if("shareContent".equals(method)){
            Log.e(TAG,"zaldenia-fb分享");
            // fbData is null until reslutActivityList has run, so a share request before the list
            // arrives does nothing. Every type "1" entry gets its own share call, so a list with
            // two share activities opens two.
            if(fbData != null && fbData.size() != 0){
                for (int i = 0 ; i< fbData.size() ; i++){
                    if(fbData.get(i).getType().equals("1")){
                        Log.v(TAG,"zaldenia-fb分享-"+fbData.get(i).toString());
                        Log.e(TAG,"zaldenia-fb分享-share_url"+fbData.get(i).getShare_url());
                        Log.e(TAG,"zaldenia-fb分享-activityId"+fbData.get(i).getId());
                        FBTools.FB_TOOLS.shareContent(fbData.get(i).getShare_url(),mActivity,fbData.get(i).getId());
                        isShowLog = true;
                    }
                }
            }
        }

//        facebook点赞请求相关
        if("openLike".equals(method)){
            Log.e(TAG,"zaldenia-fb点赞");
            if(fbData != null && fbData.size() != 0){
                for (int i = 0 ; i< fbData.size() ; i++){
                    // Same scan as shareContent but for type "2" entries, each passing its
                    // fb_link, share_url and id to openLike.
                    if(fbData.get(i).getType().equals("2")){
                        Log.v(TAG,"zaldenia-fb点赞-"+fbData.get(i).toString());
                        FBTools.FB_TOOLS.openLike(mActivity,fbData.get(i).getFb_link(),fbData.get(i).getShare_url(),fbData.get(i).getId());
                        isShowLog = true;
                    }
                }
            }
        }

//        facebook邀请请求相关
        if("openInvitableFriends".equals(method)){
            Log.e(TAG,"zaldenia-fb邀请好友");
            if(fbData != null && fbData.size() != 0){
                for (int i = 0 ; i< fbData.size() ; i++){
                    // Same scan for type "3" entries, each opening the invite dialog with its
                    // share_url and id.
                    if(fbData.get(i).getType().equals("3")){
                        Log.v(TAG,"zaldenia-fb邀请好友-"+fbData.get(i).toString());
                        FBTools.FB_TOOLS.openInvitableFriends(mActivity,fbData.get(i).getShare_url(),fbData.get(i).getId());
                        isShowLog = true;
                    }
                }
            }
        }

//        领取奖励
        if ("getAward".equals(method)){
            try {
                JSONObject jsonObj = new JSONObject(json);
                String activityId = jsonObj.get("activityId").toString();
                Log.e(TAG,"zaldenia-fb领取奖励-activityId"+activityId);
                // activityId must be numeric: Integer.valueOf throws NumberFormatException, which
                // this JSONException catch does not handle, so it propagates to the caller. The
                // outcome arrives later via reslutFBData or reslutAwardFail.
                FBTools.FB_TOOLS.getAward(Integer.valueOf(activityId),activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

//        打开粉丝页
        if ("openHome".equals(method)){
            try {
                JSONObject jsonObj = new JSONObject(json);
                String pageId = jsonObj.get("pageId").toString();
                String share_url = jsonObj.get("share_url").toString();
                Log.e(TAG,"zaldenia-打开粉丝主页-pageId"+pageId+"-share_url-"+share_url);
                // pageId and share_url are both required; a missing key skips the call through the
                // JSONException catch.
                FBTools.FB_TOOLS.openHome(mActivity,pageId,share_url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * facebook分享失败回调
     */
    @Override
    public void reslutFacebookShareFail() {
        // Failures are posted under the request's own method name with value "0"; the matching "1"
        // comes from reslutFBData, so the game waits on one key for both outcomes.
        JSONObject fbSharejson = new JSONObject();
        try{
            fbSharejson.put("isFbShareSuc","0");
            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "shareContent", fbSharejson);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e(TAG,"zaldenia-fb-reslutFacebookShareFail");
    }

    /**
     * facebook点赞失败回调
     */
    @Override
    public void relutFacebookLikeFail() {
        // Like failure is posted under openLike with isFbLikeSuc "0".
        JSONObject fbLikejson = new JSONObject();
        try{
            fbLikejson.put("isFbLikeSuc","0");
            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "openLike", fbLikejson);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e(TAG,"zaldenia-fb-relutFacebookLikeFail");
    }

    /**
     * facebook邀请好友失败回调
     */
    @Override
    public void reslutFacebookInviteFail() {
        // Invite failure is posted under openInvitableFriends with isFbInviteSuc "0".
        JSONObject fbInvitejson = new JSONObject();
        try{
            fbInvitejson.put("isFbInviteSuc","0");
            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "openInvitableFriends", fbInvitejson);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e(TAG,"zaldenia-fb-reslutFacebookInviteFail");
    }

    /**
     * facebook全部活动列表回调
     */
    @Override
    public void reslutActivityList(List<ActivityBean> data) {
        // data must be non-null, since toString and size are called on it directly.
        Log.e(TAG,"zaldenia-fb-getActivityList-"+data.toString());
        fbData = data;
        // When several entries share a type the last one wins: share entries with ids 7 then 9
        // leave fbShareActivityId at 9. Types other than "1", "2" and "3" are ignored.
        if(fbData.size() != 0){
            for(int i = 0; i< fbData.size(); i++){
                Log.e(TAG,"zaldenia-活动类型-"+fbData.get(i).getType());
                Log.e(TAG,"zaldenia-活动状态"+fbData.get(i).getStatus());
                if(fbData.get(i).getType().equals("1")){
                    fbShareStatus = fbData.get(i).getStatus();
                    fbShareActivityId = fbData.get(i).getId();
                }else if(fbData.get(i).getType().equals("2")){
                    fbLikeStatus = fbData.get(i).getStatus();
                    fbLikeActivityId = fbData.get(i).getId();
                }else if(fbData.get(i).getType().equals("3")){
                    fbInviteStatus = fbData.get(i).getStatus();
                    fbInviteActivityId = fbData.get(i).getId();
                }
            }
        }
        Log.e(TAG,"activityType-"+activityType);
        // The list is forwarded only when activityType is "0", meaning getAllActivityList asked
        // for it; otherwise it only refreshes fbData and the cached fields.
        if(activityType.equals("0")){
            if(fbData.size() != 0){
                for (int i = 0 ; i< fbData.size() ; i++){
                    if(fbData.get(i).getType().equals("1")){
                        Log.v(TAG,"zaldenia-分享-"+fbData.get(i).toString());
                        Log.v(TAG,"zaldenia-分享-pageId"+fbData.get(i).getFb_link());
                        Log.v(TAG,"zaldenia-分享-share_url"+fbData.get(i).getShare_url());
                        Log.v(TAG,"zaldenia-分享-activityId"+fbData.get(i).getId());
                    }else if(fbData.get(i).getType().equals("2")){
                        Log.v(TAG,"zaldenia-点赞-"+fbData.get(i).toString());
                        Log.v(TAG,"zaldenia-点赞-pageId"+fbData.get(i).getFb_link());
                        Log.v(TAG,"zaldenia-点赞-share_url"+fbData.get(i).getShare_url());
                        Log.v(TAG,"zaldenia-点赞-activityId"+fbData.get(i).getId());
                    }else if(fbData.get(i).getType().equals("3")){
                        Log.v(TAG,"zaldenia-邀请-"+fbData.get(i).toString());
                        Log.v(TAG,"zaldenia-邀请-pageId"+fbData.get(i).getFb_link());
                        Log.v(TAG,"zaldenia-邀请-share_url"+fbData.get(i).getShare_url());
                        Log.v(TAG,"zaldenia-邀请-activityId"+fbData.get(i).getId());
                    }
                }
            }
            // Values are sent as strings; a type absent from every list so far is reported with
            // status "0" and id "0".
            JSONObject fballActivityjson = new JSONObject();
            try{
                fballActivityjson.put("fbShareStatus",String.valueOf(fbShareStatus));
                fballActivityjson.put("fbShareActivityId",String.valueOf(fbShareActivityId));
                fballActivityjson.put("fbLikeStatus",String.valueOf(fbLikeStatus));
                fballActivityjson.put("fbLikeActivityId",String.valueOf(fbLikeActivityId));
                fballActivityjson.put("fbInviteStatus",String.valueOf(fbInviteStatus));
                fballActivityjson.put("fbInviteActivityId",String.valueOf(fbInviteActivityId));
                CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "getAllActivityList", fballActivityjson);
                Log.v(TAG,"zaldenia-fb-reslutFBData-"+"数据全部获取成功-"+data+"data-"+fballActivityjson);
                isShowLog = false;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Resetting after every list means the next unrequested list is stored but not forwarded.
        activityType = "5";
        Log.v(TAG,"重置activityType-"+activityType);
        Log.v(TAG,"当前showlog状态-"+isShowLog);
    }

    /**
     * facebook活动结果回调
     */
    @Override
    public void reslutFBData(List<FBToolsBean> data) {
        // Maps each outcome's type and status to a game callback: status 0 only logs, 1 posts the
        // action's success under its request name, and 2 posts isFbGetAwardSuc "1" under getAward.
        // A type "2" entry with status 1 posts isFbLikeSuc "1" under openLike. Other values are
        // ignored, and one call can post several callbacks.
        Log.v(TAG,"zaldenia-fb-reslutFBData-"+data.toString());
        fbToolsBeans = data;
        if(fbToolsBeans.size() != 0){
            for(int i = 0 ;i < fbToolsBeans.size(); i++){
                if(fbToolsBeans.get(i).getType().equals("1")){
                    if(fbToolsBeans.get(i).getStatus() == 0){
                        Log.v(TAG,"zaldenia-fb-reslutFBData-"+"分享未完成");
                    }else if(fbToolsBeans.get(i).getStatus() == 1){
                        JSONObject fbSuccesssharejson = new JSONObject();
                        try{
                            fbSuccesssharejson.put("isFbShareSuc","1");
                            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "shareContent", fbSuccesssharejson);
                            Log.v(TAG,"zaldenia-fb-reslutFBData-"+"分享调用成功"+"-未领取");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(fbToolsBeans.get(i).getStatus() == 2){
                        JSONObject fbGetAwardjson = new JSONObject();
                        try{
                            fbGetAwardjson.put("isFbGetAwardSuc","1");
                            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "getAward", fbGetAwardjson);
                            Log.v(TAG,"zaldenia-fb-reslutFBData-"+"分享领取奖励成功");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else if(fbToolsBeans.get(i).getType().equals("2")){
                    if(fbToolsBeans.get(i).getStatus() == 0){
                        Log.v(TAG,"zaldenia-fb-reslutFBData-"+"点赞未完成");
                    }else if(fbToolsBeans.get(i).getStatus() == 1){
                        JSONObject fbSuccessLikejson = new JSONObject();
                        try{
                            fbSuccessLikejson.put("isFbLikeSuc","1");
                            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "openLike", fbSuccessLikejson);
                            Log.v(TAG,"zaldenia-fb-reslutFBData-"+"点赞调用成功"+"-未领取");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(fbToolsBeans.get(i).getStatus() == 2){
                        JSONObject fbGetAwardjson = new JSONObject();
                        try{
                            fbGetAwardjson.put("isFbGetAwardSuc","1");
                            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "getAward", fbGetAwardjson);
                            Log.v(TAG,"zaldenia-fb-reslutFBData-"+"点赞领取奖励成功");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else if(fbToolsBeans.get(i).getType().equals("3")){
                    if(fbToolsBeans.get(i).getStatus() == 0){
                        Log.v(TAG,"zaldenia-fb-reslutFBData-"+"邀请未完成");
                    }else if(fbToolsBeans.get(i).getStatus() == 1){
                        JSONObject fbSuccessLikejson = new JSONObject();
                        try{
                            fbSuccessLikejson.put("isFbInviteSuc","1");
                            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "openInvitableFriends", fbSuccessLikejson);
                            Log.v(TAG,"zaldenia-fb-reslutFBData-"+"邀请调用成功"+"-未领取");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(fbToolsBeans.get(i).getStatus() == 2){
                        JSONObject fbGetAwardjson = new JSONObject();
                        try{
                            fbGetAwardjson.put("isFbGetAwardSuc","1");
                            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "getAward", fbGetAwardjson);
                            Log.v(TAG,"zaldenia-fb-reslutFBData-"+"邀请领取奖励成功");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * facebook领取奖励失败回调
     */
    @Override
    public void reslutAwardFail() {
        // Posts isFbGetAwardSuc "0" under getAward; the message carries no activity id.
        Log.v(TAG,"zaldenia-fb-reslutAwardFail");
        JSONObject fbGetAwardjson = new JSONObject();
        try{
            fbGetAwardjson.put("isFbGetAwardSuc","0");
            CallbackHandler.compatCallback("zaldenia", "ZaldeNiaPlatform", "getAward", fbGetAwardjson);
            Log.v(TAG,"zaldenia-fb-reslutFBData-"+"领取奖励失败");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
