package app.sdk;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface of the log upload that UploadClient.uploadFile sends.
 */
public interface UploadService {
    @POST("upload")
    Call<ResponseBody> upload(@Body RequestBody body, @Query("appId") String appId);
}
