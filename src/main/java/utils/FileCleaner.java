package utils;

import android.text.TextUtils;

import java.io.File;

public class FileCleaner {
    /**
     * Deletes the file at path if it exists.
     */
    public static void delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
