/*
 * Decrypts stored text through the shared AesCipher instance and turns a null result into an empty
 * string.
 */
package app.pet.config;

import app.net.codec.AesCipher;

/**
 * 成语数据库里的文本用 AesCipher（Application/SecretKey）解密；解不出来（没有这一行、数据库还没准备好）时为 ""
 */
public class AesDecryptor {

    public static String decrypt(String encrypted) {
        String data = AesCipher.getInstance().decrypt(encrypted);
        return data == null ? "" : data;
    }
}
