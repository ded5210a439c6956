/*
 * Downloads a URL into a file in a directory under external storage and reports the outcome
 * through a DownloadListener. getInstance hands out one shared instance, and its single
 * OkHttpClient runs every request. download enqueues the call asynchronously and keeps it in call,
 * so cancel can stop the most recent one. On OkHttp's callback thread the response body is
 * streamed in 2048-byte chunks into a file named by getFileName, inside the directory returned by
 * createSaveDir. Progress, completion or failure then go to the listener.
 */
package app.sdk;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 使用单例模式封装好下载
public class DownloadManager {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    public static DownloadManager instance;
    public final OkHttpClient client;
    /**
     * Holds only the latest call; a second download replaces it, so cancel reaches only that one.
     */
    public Call call;

    /**
     * All three callbacks run on OkHttp's background thread, not the main thread.
     */
    public interface DownloadListener {
        void onComplete(File file); // 下载完成回调

        void onFailure(); // 下载失败回调

        void onProgress(int progress); // 下载进度回调
    }

    public DownloadManager() {
        client = new OkHttpClient();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }


    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public void download(String url, String dir, final DownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and cancellation both arrive here, so a cancelled download is
                // reported as a failure.
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    // A non-2xx status is turned into an exception so that the catch below reports
                    // onFailure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // 准备写入文件的目录
                    String savePath = createSaveDir(dir);

                    // 开始下载
                    long total = 0;
                    // contentLength is -1 when the server sends no length, and progress reporting
                    // is then skipped.
                    long fileSize = response.body().contentLength();
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    File file = new File(savePath, getFileName(url));
                    inputStream = response.body().byteStream();
                    fileOutputStream = new FileOutputStream(file);

                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        total += len;
                        if (fileSize > 0) {
                            // Percent of bytes written so far: 1024 of 4096 gives 25. It is sent
                            // once per chunk, so the same value can repeat.
                            listener.onProgress((int) (total * 1.0f / fileSize * 100));
                        }
                    }

                    fileOutputStream.flush();
                    listener.onComplete(file);

                } catch (Exception e) {
                    // Any exception from directory setup, reading or writing ends here, and a
                    // partly written file stays on disk.
                    listener.onFailure();
                } finally {
                    // Closing the response and both streams in finally releases the connection on
                    // both success and failure.
                    response.close();
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    // 创建用于下载的文件目录
    public final String createSaveDir(String saveDir) throws IOException {
        String savePath = null;
        String sdStatus = Environment.getExternalStorageState();
        // When external storage is not mounted the method returns null.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            File appDir = new File(Environment.getExternalStorageDirectory(), saveDir);
            // mkdirs also returns false when the directory already exists; createNewFile then
            // returns false and changes nothing.
            if (!appDir.mkdirs()) {
                appDir.createNewFile();
            }
            savePath = appDir.getAbsolutePath();
            Log.e("savePath", savePath);
        }
        return savePath;
    }

    // 获取文件名
    public final String getFileName(String url) {
        // Keeps everything after the last slash: "a/b/c.apk" gives "c.apk". With no slash,
        // lastIndexOf is -1, so the whole string is kept.
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
