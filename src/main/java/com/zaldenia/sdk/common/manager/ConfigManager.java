/*
 * Loads the SDK's settings file from the app's assets at init and answers what the requests need
 * of the app and the device: the settings, the app's version and id, the debuggable flag, root and
 * Xposed traces, and the hashes of the app's signing certificate.
 */
package com.zaldenia.sdk.common.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Log;

import com.zaldenia.sdk.bean.ApkInfo;
import com.zaldenia.sdk.bean.SdkParam;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * A single-instance enum. getSdkParam, getApkInfo and getPreorderDate return null until init has
 * succeeded, and isDebug needs init to have run first because it reads the stored context.
 */
public enum ConfigManager {
    CONFIG_MANAGER;

    public static final String SETTINGS_FILE = "zaldenia_sdk.properties";
    private static final String TAG = "ConfigManager";

    /**
     * The application context, so holding it in a singleton keeps no Activity alive.
     */
    private Context context;
    private SdkParam sdkParam;
    private ApkInfo apkInfo;
    /**
     * The preorder_date text as written in the file; it is not parsed here, and an absent key
     * gives "".
     */
    private String preorderDate;

    /**
     * Returns false when the settings file is missing or unreadable.
     */
    public boolean init(Context context) {
        // Stored before the file is read, so a failed init still sets the context, while sdkParam
        // and apkInfo keep their earlier values (null on a first call).
        this.context = context.getApplicationContext();
        Properties settings = new Properties();
        // Try-with-resources closes the asset stream. Any exception while opening or loading,
        // including a missing file, makes init return false.
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            settings.load(in);
        } catch (Exception e) {
            Log.e(TAG, "settings " + SETTINGS_FILE + " not found: " + e);
            return false;
        }
        sdkParam = new SdkParam(settings);
        preorderDate = settings.getProperty("preorder_date", "");
        // This can be null, which is why the ApkInfo below receives "" in that case.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String versionName = "";
        long versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName == null ? "" : info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package info: " + e);
        }
        apkInfo = new ApkInfo(androidId == null ? "" : androidId, versionName, versionCode);
        return true;
    }

    public SdkParam getSdkParam() {
        return sdkParam;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public String getPreorderDate() {
        return preorderDate;
    }

    public boolean isDebug() {
        // Tests the debuggable flag of the app's ApplicationInfo.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isRoot() {
        // Only these four fixed paths are checked, and the first one that exists returns true.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean isXposedExists() {
        try {
            // True only when this class loader can load that class.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public String getAppSignatureMD5() {
        return signatureHash("MD5");
    }

    public String getAppSignatureSHA1() {
        return signatureHash("SHA1");
    }

    public String getAppSignatureSHA256() {
        return signatureHash("SHA256");
    }

    /**
     * Hex of the digest of the first signing certificate; "" when the app has none.
     */
    private String signatureHash(String algorithm) {
        try {
            // Only signatures[0] is hashed; any further signers are ignored.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // An algorithm name the provider does not know throws, and the catch below turns that
            // into "".
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two upper-case hex digits: 0x0A gives "0A" and -1 gives "FF".
                // A 16-byte MD5 therefore gives 32 characters, SHA-1 gives 40 and SHA-256 gives
                // 64.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e(TAG, "signature " + algorithm + ": " + e);
            return "";
        }
    }
}
