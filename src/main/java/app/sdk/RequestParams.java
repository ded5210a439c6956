/*
 * Builds the request body for the SDK's HTTP calls. buildParamsWithExtra gathers app, device and
 * token values from the SDK managers into an extra map and stores it as a JSON string under
 * extra_params. It then signs the combined map with signParams and converts it to a JsonObject,
 * which JsonSigner encrypts, so the returned object holds only a "v" field. buildParams and
 * buildParamsWithTime are thin entry points, and decodeResponse copies a JSON response's fields
 * into the same encrypted form. The caller's map is changed in place and gains extra_params and
 * sign, plus time when it comes through buildParamsWithTime.
 */
package app.sdk;

import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.util.SystemUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import utils.AdvertisingIds;
import utils.Logger;
import utils.MapSorter;
import utils.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

import device.UuidHolder;

public class RequestParams {
    public static JsonObject buildParams(Map<String, Object> mapParams) {
        // Passing null for the extras makes buildParamsWithExtra start from an empty map.
        return buildParamsWithExtra(mapParams, null);
    }

    public static JsonObject buildParamsWithTime(Map<String, Object> mapParams) {
        JsonObject params = new JsonObject();
        try {
            if (mapParams == null) {
                mapParams = new HashMap<>();
            }
            // The millisecond timestamp is added before signing, so sign covers it.
            mapParams.put("time", System.currentTimeMillis());
            params = buildParams(mapParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Joins the sorted entries as key=value& and appends the app key before hashing with MD5:
     * {b=2, a=1} becomes "a=1&b=2&" followed by the app key. Values are appended through their
     * string form, so a null value adds the text "null".
     */
    public static String signParams(Map<String, Object> mapParams) {
        List<Map.Entry<String, Object>> entryList = MapSorter.sortByKey(mapParams);
        StringBuffer beforeSign = new StringBuffer();
        for (Map.Entry<String, Object> entry : entryList) {
            beforeSign.append(entry.getKey());
            beforeSign.append("=");
            beforeSign.append(entry.getValue());
            beforeSign.append("&");
        }
        beforeSign.append(ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey());
        return Md5Utils.md5(beforeSign.toString());
    }

    public static JsonObject buildParamsWithExtra(Map<String, Object> mapParams, Map<String, Object> mapExtraParams) {
        JsonObject params = new JsonObject();
        try {
            if (mapParams == null) {
                mapParams = new HashMap<>();
            }
            if (mapExtraParams == null) {
                mapExtraParams = new HashMap<>();
            }
            // Each put below replaces any same-named key the caller passed in the extras.
            mapExtraParams.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
            // If reading the advertising ID fails, only advertising_id is left out and the rest is
            // still built.
            try {
                String gaid = AdvertisingIds.getAdvertisingId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
                mapExtraParams.put("advertising_id", gaid);
            } catch (Exception e) {
            }
            String uid = SPGameSdk.GAME_SDK.getSpGameSdkLogic().getUid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
            mapExtraParams.put("uid", uid);
            mapExtraParams.put("android_id", ConfigManager.CONFIG_MANAGER.getApkInfo().getAndroidId());
            // Version name and version code joined by an underscore, for example "1.2_12".
            mapExtraParams.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName()+"_"+ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
            mapExtraParams.put("language", SystemUtil.getLocaleLanguage(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

            //deviceTokenParam
            String utoken = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
            mapExtraParams.put("uuid", utoken);
            String chanelName = ConfigManager.CONFIG_MANAGER.getSdkParam().getmChanneName();
            mapExtraParams.put("channeName", chanelName);
            mapExtraParams.put("sdkVersion", ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName());
            mapExtraParams.put("afuid", AppsFlyerLib.getInstance().getAppsFlyerUID(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            //device token: firebase
            String fcmToken = SPGameSdk.GAME_SDK.getTokenLogic().getFcmToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
            mapExtraParams.put("fcmtoken", fcmToken);

            // Falls back to an empty string when UuidHolder has no UUID.
            String aid = UuidHolder.getUuid() == null ? "" : UuidHolder.getUuid().toString();
            mapExtraParams.put("uuidFactory", aid);

            String serialNum = SystemUtil.getSerialnum();
            mapExtraParams.put("serialNum", serialNum);
            //安全参数
            mapExtraParams.put("isDebug",  ConfigManager.CONFIG_MANAGER.isDebug());
            mapExtraParams.put("isRoot", ConfigManager.CONFIG_MANAGER.isRoot());
            mapExtraParams.put("isXposed", ConfigManager.CONFIG_MANAGER.isXposedExists());

            mapExtraParams.put("md5",  ConfigManager.CONFIG_MANAGER.getAppSignatureMD5());
            mapExtraParams.put("sha1",  ConfigManager.CONFIG_MANAGER.getAppSignatureSHA1());
            mapExtraParams.put("sha256",  ConfigManager.CONFIG_MANAGER.getAppSignatureSHA256());
            mapExtraParams.put("sv", SPGameSdk.GAME_SDK.getParamsEncryptionUtils().computeSv());
            String businessToken = SPGameSdk.GAME_SDK.getTokenLogic().getBusinessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
            mapExtraParams.put("business_token", businessToken);

            String preorderDate = ConfigManager.CONFIG_MANAGER.getPreorderDate();
            mapExtraParams.put("preorder_date", preorderDate);

            // Ten Build fields joined with "|" into one string.
            String deviceInfo = Build.BOARD
                    + "|" + Build.BRAND
                    + "|" + Build.CPU_ABI
                    + "|" + Build.DEVICE
                    + "|" + Build.DISPLAY
                    + "|" + Build.HOST
                    + "|" + Build.ID
                    + "|" + Build.MANUFACTURER
                    + "|" + Build.MODEL
                    + "|" + Build.PRODUCT;

            mapExtraParams.put("deviceInfo", deviceInfo);

            // extra_params is stored as JSON text rather than a nested object, and it is signed as
            // that text.
            mapParams.put("extra_params", HttpConfig.HttpConfig.getGson().toJson(mapExtraParams));
            // sign must be computed after extra_params is added and before sign itself is put;
            // otherwise it would miss the extras or cover its own value.
            String sign = signParams(mapParams);
            mapParams.put("sign", sign);
            Logger.info("httpRequest", "sign = " + sign);
            String paramsContent = HttpConfig.HttpConfig.getGson().toJson(mapParams);
            // The round trip through JSON text turns the map into a Gson JsonObject.
            params = HttpConfig.HttpConfig.getGson().fromJson(paramsContent, JsonObject.class);
            Logger.verbose("httpRequest", "params = " + params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The plain object is replaced by {"v": ciphertext}. If encryption throws, the
            // unencrypted params are returned instead.
            String v = JsonSigner.encryptJson(params);
            params = new JsonObject();
            params.addProperty("v", v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static String decodeResponse(Object response, Map<String, Object> mapParams)
            throws JSONException {
        // The JSON text "" (two quote marks) is mapped to an empty object so that JSONObject can
        // parse it.
        if ("\"\"".equals(response.toString())) {
            // an empty JSON string is treated as an empty object
            response = "{}";
        }
        JSONObject json = new JSONObject(response.toString());
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = null;
            try {
                // A key whose value cannot be read is still copied, with a null value.
                value = json.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mapParams.put(key, value);
        }
        // Returns the Base64 ciphertext held under "v".
        return buildParams(mapParams).get("v").getAsString();
    }
}
