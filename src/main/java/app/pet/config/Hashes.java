/*
 * Computes MD5 digests of strings, streams and files and renders each as 32 lowercase hex digits.
 */
package app.pet.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5，结果为 32 位小写十六进制
 */
public class Hashes {

    public static String md5(String text) {
        MessageDigest digest = newDigest();
        // UTF-8 encoding makes the digest independent of the platform's default charset.
        digest.update(text.getBytes(Charset.forName("UTF-8")));
        return toHex(digest.digest());
    }

    /**
     * 读完整个流，不关闭它
     */
    public static String md5(InputStream stream) throws IOException {
        MessageDigest digest = newDigest();
        // Reads in 8 KB chunks, so a large file is never held in memory at once.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return toHex(digest.digest());
    }

    /**
     * 文件读取失败时返回空字符串
     */
    public static String md5File(String path) {
        try {
            InputStream stream = new FileInputStream(path);
            try {
                return md5(stream);
            } finally {
                // md5(stream) leaves the stream open, so it is closed here, even when the read
                // throws.
                stream.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    public static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first; masking with 0xF removes sign
            // extension, so byte -1 (0xFF) becomes "ff".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
