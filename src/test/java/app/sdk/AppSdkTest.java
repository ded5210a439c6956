/*
 * Robolectric tests of request signing and encryption, the RSA helpers, file Base64 round trips,
 * the download manager and the upload client, run against the activity and server from
 * HostFixture. Every test shares got, a synchronized list, so adds from callback threads and reads
 * on the test thread don't race. It also shares data, 3000 random bytes written into the test
 * files. Asynchronous results are waited for with await before asserting.
 */
package app.sdk;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.listener.ISPGameListener;

import com.zaldenia.sdk.common.http.HttpConfig;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import testutil.HostFixture;

@RunWith(RobolectricTestRunner.class)
public class AppSdkTest extends HostFixture {
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());
    private final byte[] data = new byte[3000];

    {
        // Seed 7 gives the same bytes on every run and for every test instance.
        new Random(7).nextBytes(data);
    }

    /**
     * Reference MD5 independent of Md5Utils: signum 1 keeps the digest positive, and %032x
     * restores leading zeros, so a digest starting 0x0f still gives 32 hex chars.
     */
    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    /**
     * Writes data into a cache-dir file, replacing any file of that name, and returns it.
     */
    private File file(String name) throws Exception {
        File f = new File(activity.getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void requestParamsSignedAndEncrypted() throws Exception {
        SPGameSdk.GAME_SDK.init(activity, 0, new ISPGameListener() {
            public void successInit() { got.add("init"); }
            public void failInit() { }
        });
        await(() -> got.contains("init"));
        Map<String, Object> p = new HashMap<>();
        p.put("role", "r1");
        // buildParamsWithTime also changes p: the asserts below find sign, time and extra_params
        // added to it.
        JsonObject out = RequestParams.buildParamsWithTime(p);
        // The returned envelope holds only the encrypted field v.
        assertEquals(1, out.size());
        byte[] v = android.util.Base64.decode(out.get("v").getAsString(), 0);
        String plain = new Gson().fromJson(new Gson().toJson(p), JsonObject.class).toString();
        // 128-byte blocks with PKCS#1 padding carry at most 117 plain bytes each, so the length is
        // ceil(n/117)*128; for example, 300 bytes give 3 blocks, 384 bytes. Here n is the size of
        // p as it is after the call.
        assertEquals((plain.getBytes().length + 116) / 117 * 128, v.length);
        // Rebuilds the signature: keys in ascending order without sign, each written as k=v&, with
        // the app key appended; for example md5("extra_params=E&role=r1&time=T&zaldenia_app_key").
        TreeMap<String, Object> sorted = new TreeMap<>(p);
        Object sign = sorted.remove("sign");
        StringBuilder s = new StringBuilder();
        sorted.forEach((k, o) -> s.append(k).append('=').append(o).append('&'));
        assertEquals(md5(s + "zaldenia_app_key"), sign);
        assertTrue(sorted.containsKey("time"));
        JSONObject extra = new JSONObject((String) p.get("extra_params"));
        // sv must equal the MD5 of this exact literal, so any change to the values it is built
        // from breaks this check.
        assertEquals(md5("011zaldenia_app_key100000000000001zaldenia_af_key10"), extra.get("sv"));
        assertEquals(activity.getPackageName(), extra.get("package_name"));
        assertEquals("google|1.0.0|2026-12-01", extra.get("channeName") + "|" + extra.get("sdkVersion") + "|" + extra.get("preorder_date"));
        assertEquals(SPGameSdk.GAME_SDK.getTokenLogic().getUuid(activity), extra.get("uuid"));

        Map<String, Object> m = new HashMap<>();
        // decodeResponse fills m from the JSON, adds a sign entry, and returns a non-empty result.
        assertFalse(RequestParams.decodeResponse("{\"code\":200}", m).isEmpty());
        assertEquals(200, m.get("code"));
        assertTrue(m.containsKey("sign"));
        // A bare JSON string, not an object, still gives a non-empty result.
        assertFalse(RequestParams.decodeResponse("\"\"", new HashMap<>()).isEmpty());
    }

    @Test
    public void rsaSignAndBlockEncryption() throws Exception {
        Map<String, Object> keys = RsaUtils.generateKeyPair();
        PublicKey pub = (PublicKey) keys.get(RsaUtils.PUBLIC_KEY_TYPE);
        PrivateKey priv = (PrivateKey) keys.get(RsaUtils.PRIVATE_KEY_TYPE);
        // "payload" is zero-padded to 300 bytes, so encryption needs three blocks of 117, 117 and
        // 66 bytes.
        byte[] d = Arrays.copyOf("payload".getBytes(), 300);
        // RsaUtils.sign must use MD5withRSA, taking the private key as Base64 of its encoded form.
        Signature check = Signature.getInstance("MD5withRSA");
        check.initVerify(pub);
        check.update(d);
        assertTrue(check.verify(FileUtils.decodeBase64(RsaUtils.sign(d, FileUtils.encodeBase64(priv.getEncoded())))));
        byte[] enc = RsaUtils.encrypt(d, FileUtils.encodeBase64(pub.getEncoded()));
        assertEquals(3 * 128, enc.length);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, priv);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each 128-byte block decrypts on its own, and the concatenation must equal d, so encrypt
        // splits the input in order with nothing between blocks.
        for (int i = 0; i < enc.length; i += 128) {
            plain.write(c.doFinal(enc, i, 128));
        }
        assertArrayEquals(d, plain.toByteArray());
    }

    @Test
    public void fileToBase64AndBack() throws Exception {
        String b64 = FileUtils.encodeFileToBase64(file("a.log").getPath());
        // If sub/ does not exist yet, saveBase64File has to create it for the round trip to pass.
        String dest = activity.getCacheDir() + "/sub/b.log";
        FileUtils.saveBase64File(dest, b64);
        assertArrayEquals(data, FileUtils.readFileBytes(dest));
        // An empty path gives "" from encode and null from readFileBytes, while a missing file
        // gives an empty array; an empty-path save or write must simply return.
        assertEquals("", FileUtils.encodeFileToBase64(""));
        assertNull(FileUtils.readFileBytes(""));
        assertEquals(0, FileUtils.readFileBytes(dest + ".none").length);
        FileUtils.saveBase64File("", b64);
        FileUtils.writeBytesToFile(data, "");
    }

    @Test
    public void downloadProgressCompleteFailureCancel() throws Exception {
        // The download lands under external storage, so storage is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MockWebServer web = new MockWebServer();
        // Replies are served in request order: the full data, a 404, and a reply whose headers
        // wait a second so cancel can land first.
        web.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        web.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        web.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS));
        DownloadManager.DownloadListener l = new DownloadManager.DownloadListener() {
            public void onComplete(File f) { got.add("complete " + f); }
            public void onFailure() { got.add("fail"); }
            public void onProgress(int p) { got.add("" + p); }
        };
        DownloadManager dm = DownloadManager.getInstance();
        // Second argument is a folder under external storage; the file keeps the URL's last
        // segment, here pack.bin.
        dm.download(web.url("/files/pack.bin").toString(), "game", l);
        await(() -> got.size() > 1 && got.get(got.size() - 1).startsWith("complete"));
        File f = new File(Environment.getExternalStorageDirectory(), "game/pack.bin");
        assertEquals(Arrays.asList("100", "complete " + f), got.subList(got.size() - 2, got.size()));
        assertArrayEquals(data, Files.readAllBytes(f.toPath()));
        got.clear();
        // Shutting down a started server leaves a URL on a closed port, so the connection fails.
        MockWebServer down = new MockWebServer();
        down.start();
        String gone = down.url("/files/gone.bin").toString();
        down.shutdown();
        dm.download(gone, "game", l);
        await(() -> !got.isEmpty());
        assertEquals("[fail]", got.toString());
        got.clear();
        dm.download(web.url("/files/missing.bin").toString(), "game", l);
        await(() -> !got.isEmpty());
        assertEquals("[fail]", got.toString());
        // A 404 reports failure and leaves no partial file behind.
        assertFalse(new File(f.getParentFile(), "missing.bin").exists());
        got.clear();
        // Cancelling while the slow reply is pending must report failure.
        dm.download(web.url("/files/slow.bin").toString(), "game", l);
        dm.cancel();
        await(() -> !got.isEmpty());
        assertEquals("[fail]", got.toString());
        web.shutdown();
    }

    @Test
    public void uploadDeletesLogOnlyOn200() throws Exception {
        // Stops the fixture server so a MockWebServer can bind the upload URL's port on 127.0.0.1.
        server.stop();
        MockWebServer web = new MockWebServer();
        // Queue order: body codes 200 and 500 for the first two uploads, 200 and 500 for the two
        // posts, then a 404 and an empty reply for the last two uploads.
        for (String code : new String[]{"200", "500", "200", "500"}) {
            web.enqueue(new MockResponse().setBody("{\"code\":" + code + "}"));
        }
        web.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        web.enqueue(new MockResponse());
        web.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(HttpConfig.HttpConfig.getUploadFileUrl()).port());
        UploadClient up = new UploadClient();
        up.setCallback(new UploadClient.UploadCallback() {
            public void onSuccess(String r) { got.add(r); }
            public void onFailure() { got.add("fail"); }
        });
        File a = file("a.log");
        up.uploadFile(a.getPath(), "20001", Collections.singletonMap("uid", "42"));
        // onSuccess receives the body's code as text, here "200".
        await(() -> got.contains("200"));
        RecordedRequest r = web.takeRequest();
        assertEquals("/upload?appId=20001", r.getPath());
        assertTrue(r.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = r.getBody().readString(ISO_8859_1);
        // Each extra param is its own multipart part with a Content-Length, and the file goes in
        // part log under its own name.
        assertTrue(body.contains("name=\"uid\"\r\nContent-Length: 2\r\n\r\n42\r\n"));
        assertTrue(body.contains("name=\"log\"; filename=\"a.log\""));
        // ISO_8859_1 maps each byte to one char, so the raw bytes can be searched for as a string.
        assertTrue(body.contains(new String(data, ISO_8859_1)));
        // Body code 200 deletes the uploaded file.
        assertFalse(a.exists());
        File b = file("b.log");
        // null extra params are accepted; code 500 calls onFailure and keeps the file.
        up.uploadFile(b.getPath(), "20001", null);
        await(() -> got.contains("fail"));
        assertTrue(b.exists());
        web.takeRequest();

        String url = web.url("/post").toString();
        // postFile takes no appId yet sends 20001 as a header; on code 200 it deletes the file.
        up.postFile(url, b);
        await(() -> !b.exists());
        r = web.takeRequest();
        assertEquals("20001", r.getHeader("appId"));
        assertTrue(r.getBody().readString(ISO_8859_1).contains(new String(data, ISO_8859_1)));
        File c = file("c.log");
        up.postFile(url, c);
        // postFile gives no callback, so wait for the fourth request and an idle dispatcher before
        // checking that code 500 kept c.
        await(() -> web.getRequestCount() == 4 && UploadClient.getTimeoutClient().dispatcher().runningCallsCount() == 0);
        assertTrue(c.exists());
        got.clear();
        // An HTTP 404 and an empty 200 reply both count as failure.
        up.uploadFile(c.getPath(), "20001", null);
        up.uploadFile(c.getPath(), "20001", null);
        await(() -> got.size() == 2);
        assertEquals("[fail, fail]", got.toString());
        web.shutdown();
    }
}
