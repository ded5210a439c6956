/*
 * The SDK's server addresses, its Gson, and the one helper through which every server call goes:
 * post signs and encrypts the parameters with RequestParams.buildParams, POSTs them as JSON to the
 * server_url setting plus the path off the main thread, and reports the answer to an IView on the
 * main thread.
 */
package com.zaldenia.sdk.common.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.io.IOException;
import java.util.Map;

import app.sdk.RequestParams;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import utils.Logger;

public enum HttpConfig {
    HttpConfig;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Gson gson = new Gson();
    private OkHttpClient client;

    public Gson getGson() {
        return gson;
    }

    /**
     * The server_url setting, always ending in "/".
     */
    public String getBaseUrl() {
        String url = ConfigManager.CONFIG_MANAGER.getSdkParam().getServerUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    public String getUploadFileUrl() {
        return getBaseUrl();
    }

    public String getUserCenterUrl() {
        return getBaseUrl() + "user_center";
    }

    public String getMemberCenterUrl() {
        return getBaseUrl() + "member_center";
    }

    private synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * An I/O failure gives noNetwork; an answer of the form {"code","message","data"} gives
     * onSuccueesData with its fields, whatever the code; anything else gives failData with the
     * HTTP code.
     */
    public void post(String path, Map<String, Object> params, final IView view, final String cancelCode) {
        JsonObject body = RequestParams.buildParams(params);
        Request request = new Request.Builder().url(getBaseUrl() + path)
                .post(RequestBody.create(JSON, gson.toJson(body))).build();
        Logger.info("httpRequest", "POST " + path);
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info("httpRequest", path + " no network: " + e);
                onMain(() -> view.noNetwork(cancelCode));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int httpCode = response.code();
                final String text = response.body() == null ? "" : response.body().string();
                Logger.info("httpRequest", path + " answered " + httpCode + " " + text);
                JsonObject answer = null;
                try {
                    answer = gson.fromJson(text, JsonObject.class);
                } catch (Exception e) {
                    Logger.info("httpRequest", path + " unreadable answer: " + e);
                }
                if (answer == null || !answer.has("code") || !answer.get("code").isJsonPrimitive()) {
                    onMain(() -> view.failData(httpCode, text, cancelCode));
                    return;
                }
                final int code = answer.get("code").getAsInt();
                final String message = answer.has("message") && !answer.get("message").isJsonNull()
                        ? answer.get("message").getAsString() : "";
                final JsonElement data = answer.has("data") ? answer.get("data") : JsonNull.INSTANCE;
                onMain(() -> view.onSuccueesData(code, message, data, cancelCode));
            }
        });
    }

    private void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
