/*
 * Uploads files as multipart forms and deletes the local copy once the server's JSON reply carries
 * code 200. uploadFile sends through Retrofit's UploadService on the no-proxy client from
 * getUploadClient and reports to the UploadCallback set by setCallback. postFile posts directly
 * with OkHttp on the 10-second timeout client from getTimeoutClient and reports nothing. Both
 * clients are static, created on first use and shared by all instances.
 */
package app.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import utils.FileCleaner;
import utils.Logger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadClient {
    public final static boolean DEBUG = false;

    /**
     * Connects without a proxy and does not retry failed connections.
     */
    public static OkHttpClient uploadClient = null;
    public static OkHttpClient timeoutClient = null;

    public static final int CONNECT_TIMEOUT = 10;
    public static final int READ_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 10;

    public boolean uploading = false;
    /**
     * Read only when a reply arrives, so setCallback must run before the response returns; while
     * it is null, results go unreported.
     */
    public UploadCallback callback;

    public static OkHttpClient getUploadClient() {
        if (uploadClient == null) {
            uploadClient = new OkHttpClient.Builder()
                    .proxy(Proxy.NO_PROXY)
                    .retryOnConnectionFailure(false)
                    .build();
        }

        return uploadClient;
    }

    public void uploadFile(String fileName, String appId, Map<String, String> dataAnalysis) {

        String UPLOAD_FILE_BOUNDARY = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
        RequestBody requestBody_dataAnalysis = RequestBody.create(MediaType.parse("multipart/form-data; boundary=" + UPLOAD_FILE_BOUNDARY), "-----011000010111000001101001\r\n" +
                "Content-Disposition: form-data; name=\"file\"; filename=\"[object Object]\"\r\n" +
                "Content-Type: false\r\n" +
                "\r\n" +
                "\r\n" +
                "-----011000010111000001101001\r\n" +
                "Content-Disposition: form-data; name=\"" + appId + "\"\r\n" +
                "\r\n" +
                "jdoeTest\r\n" +
                "-----011000010111000001101001--");

        File file = new File(fileName);
        // The file body is read from disk when the request is sent.
        RequestBody fileRequest = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), file);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each entry becomes a text form field; a null map adds none.
        if (dataAnalysis != null) {
            Set<String> keys = dataAnalysis.keySet();
            for (String key : keys) {
                String value = dataAnalysis.get(key);
                builder.addFormDataPart(key, value);
            }
        }

        // The file goes under the form field "log" with its own file name.
        builder.addFormDataPart("log", file.getName(), fileRequest);
        MultipartBody multipartBody = builder.build();


        // A new Retrofit instance is built for each upload, with the base URL taken from
        // HttpConfig.
        Retrofit retrofitClient = new Retrofit.Builder()

                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(HttpConfig.HttpConfig.getUploadFileUrl())
                .client(getUploadClient())
                .build();
        retrofitClient.create(UploadService.class).upload(multipartBody, appId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // For a non-2xx status Retrofit leaves body() null, so this throws and the
                    // catch reports onFailure.
                    String result = response.body().string();
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        Logger.debug("jsonObject" + jsonObject);

                        Logger.debug("jsonObject" + fileName);
                        // getInt throws when "code" is missing, and the catch turns that into
                        // onFailure.
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // The file is deleted only after a 200 code, so any other outcome
                            // leaves it on disk.
                            FileCleaner.delete(fileName);
                            if (callback != null) {
                                // The result passed on is always the text "200".
                                callback.onSuccess("" + code);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    } else if (callback != null) {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport errors such as timeouts or refused connections end here.
                Log.e("UPLOAD", "onResponse: " + t);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public interface UploadCallback {
        void onSuccess(String result);

        void onFailure();
    }


    public void postFile(final String url, final File file) {
        // The lock is held only while the thread starts, not during the upload.
        synchronized (this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    builder.addFormDataPart("log", file.getName(), body);
                    MultipartBody requestBody = builder.build();
                    // The header values are read from SdkParam each time a request is built.
                    Request request = new Request.Builder().url(url).post(requestBody).addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("appId", ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID())
                            .addHeader("gameId", ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId())
                            .addHeader("sdkVersion",ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName())
                            .build();
                    // enqueue hands the request to OkHttp's dispatcher, so the new thread ends
                    // right after this.
                    okhttp3.Call call = getTimeoutClient().newCall(request);
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            try {
                                String result = response.body().string();
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.getInt("code");
                                    if (code == 200) {
                                        // The local file is removed only when the reply's code is
                                        // 200.
                                        FileCleaner.delete(file.getPath());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        }
    }


    public static OkHttpClient getTimeoutClient() {
        if (timeoutClient == null) {
            // Applies 10-second connect, read and write timeouts and turns off connection retry.
            timeoutClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
        return timeoutClient;
    }

    public void release() {
    }
}
