/*
 * Static helpers that move bytes between files and Base64 text. readFileBytes loads a whole file
 * into memory through a 1024-byte buffer. writeBytesToFile writes a byte array to a path and
 * creates parent directories first. encodeFileToBase64 and saveBase64File chain these with
 * Android's Base64 codec in DEFAULT mode.
 */
package app.sdk;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具类
 */

public class FileUtils {
    public static final int BUFFER_SIZE = 1024;

    public static byte[] decodeBase64(String base64Str) {
        return android.util.Base64.decode(base64Str, android.util.Base64.DEFAULT);
    }

    public static String encodeFileToBase64(String filePath) throws Exception {
        // A null or empty path gives an empty string instead of an exception.
        if (TextUtils.isEmpty(filePath))
            return "";
        byte[] bytes = readFileBytes(filePath);
        return encodeBase64(bytes);
    }

    public static byte[] readFileBytes(String filePath) throws Exception {
        // A null or empty path gives null, while a path with no file behind it gives the empty
        // array set below.
        if (TextUtils.isEmpty(filePath))
            return null;
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;
        byte[] result = new byte[0];
        File inputFile = new File(filePath);
        if (inputFile.exists()) {
            fis = new FileInputStream(inputFile);
            bos = new ByteArrayOutputStream(BUFFER_SIZE * 2);
            // 缓冲器
            byte[] b = new byte[BUFFER_SIZE];

            int n;
            // 读取文件内容
            try {
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                    bos.flush();
                }
            } finally {
                // The input stream is closed even when a read throws.
                fis.close();
            }
            bos.close();
            result = bos.toByteArray();
        }
        return result;
    }

    public static String encodeBase64(byte[] fileBytes) {
        // DEFAULT mode wraps the output with line breaks, so the returned text can contain
        // newlines.
        return android.util.Base64.encodeToString(fileBytes, android.util.Base64.DEFAULT);
    }

    public static void saveBase64File(String filePath, String base64Text) throws Exception {
        // Empty text or an empty path writes nothing and raises no error.
        if (TextUtils.isEmpty(base64Text))
            return;
        if (TextUtils.isEmpty(filePath))
            return;
        byte[] fileBuffer = decodeBase64(base64Text);
        writeBytesToFile(fileBuffer, filePath);
    }

    /**
     * 写入目标文件
     */
    public static void writeBytesToFile(byte[] fileBuffer, String destFile) throws Exception {
        if (TextUtils.isEmpty(destFile))
            return;
        if (fileBuffer == null)
            return;

        InputStream in = new ByteArrayInputStream(fileBuffer);
        File descFile = new File(destFile);
        // 判断目标文件所在的目录是否存在
        if (!descFile.getParentFile().exists()) {
            // 如果目标文件所在的目录不存在，则创建父目录
            descFile.getParentFile().mkdirs();
        }
        // 根据创建的文件路径创建文件
        descFile.createNewFile();
        // 将文件流写入到新文件中
        OutputStream out = new FileOutputStream(descFile);
        byte[] b = new byte[BUFFER_SIZE];
        int n;
        try {
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
                out.flush();
            }
        } finally {
            out.close();
        }
        in.close();
    }
}
