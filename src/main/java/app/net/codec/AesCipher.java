/*
 * Process-wide AES helper that turns strings into Base64 ciphertext and back, using one of two
 * keys read lazily from remote config: SecretKey for encrypt/decrypt and SecretKeyESLog for the
 * EsLog pair. Every public method first calls initCipher and then re-inits the single shared
 * Cipher for its own key and mode. That shared mutation is why those methods are synchronized. Any
 * failure inside their try blocks comes back as null instead of an exception.
 */
package app.net.codec;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import app.remoteconfig.RemoteConfigAccess;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Built from secretKey on the first initCipher and reused afterwards; a later change to the
     * remote value is not picked up.
     */
    private SecretKeySpec key;
    private SecretKeySpec esKey;
    private Cipher cipher;
    private String secretKey = null;
    private String esSecretKey = null;

    private static class AesHolder {
        private static final AesCipher INSTANCE = new AesCipher();
    }

    public static AesCipher getInstance() {
        return AesHolder.INSTANCE;
    }

    @SuppressLint("GetInstance")
    public final void initCipher() {
        try {
            // If getInstance throws, cipher stays null; the later cipher.init inside each try then
            // throws, so the public method returns null.
            if (cipher == null) {
                //作AES加解密的類別.
                cipher = Cipher.getInstance("AES");
            }
        } catch (Exception ex) {
            cipher = null;
        }
        if (key == null) {
            // Config is read only while the cached string is empty, so a non-empty value is
            // fetched just once.
            if(TextUtils.isEmpty(secretKey)) secretKey = RemoteConfigAccess.getString("Application", "SecretKey");
            //secretKey是KEY值.
            key = new SecretKeySpec(secretKey.getBytes(), "AES");
        }
        if(esKey == null){
            if(TextUtils.isEmpty(esSecretKey)) esSecretKey = RemoteConfigAccess.getString("Application", "SecretKeyESLog");
            esKey = new SecretKeySpec(esSecretKey.getBytes(), "AES");
        }
    }
    public synchronized String decrypt(String encrypted){
        initCipher();
        try{
            //解碼(BASE64)byte.
            byte[] decodeBase64 = Base64.decode(encrypted.getBytes(), Base64.DEFAULT);

            // The IV length follows the cipher's block size, which is 16 bytes for AES.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));

            //data是解密後的byte.
            byte[] data = cipher.doFinal(decodeBase64);
            // Bad Base64, a wrong key or bad padding all throw before this point and end in the
            // null return.
            return new String(data, Charset.forName("UTF-8"));
        }catch (Exception e){
            return null;
        }
    }

    public synchronized String decryptEsLog(String encrypted){
        initCipher();
        try{
            //解碼(BASE64)byte.
            byte[] decodeBase64 = Base64.decode(encrypted.getBytes(), Base64.DEFAULT);

            // Same steps as decrypt but with esKey, so text made by encrypt reads back here only
            // if both config keys are equal.
            cipher.init(Cipher.DECRYPT_MODE, esKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));

            //data是解密後的byte.
            byte[] data = cipher.doFinal(decodeBase64);
            return new String(data, Charset.forName("UTF-8"));
        }catch (Exception e){
            return null;
        }
    }


    /**
     * Uses the main key. The Base64.DEFAULT result wraps lines and ends with a newline, and a null
     * source returns null through the caught exception.
     */
    public synchronized String encrypt(String source) {
        initCipher();
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            //src是被加密的資料.
            byte[] src = source.getBytes();
            //加密.
            byte[] enc = cipher.doFinal(src);
            //使用BASE64做轉碼.
            return Base64.encodeToString(enc, Base64.DEFAULT);
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     * Counterpart of encrypt using esKey; its output is what decryptEsLog expects.
     */
    public synchronized String encryptEsLog(String source) {
        initCipher();
        try {
            cipher.init(Cipher.ENCRYPT_MODE, esKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            //src是被加密的資料.
            byte[] src = source.getBytes();
            //加密.
            byte[] enc = cipher.doFinal(src);
            //使用BASE64做轉碼.
            return Base64.encodeToString(enc, Base64.DEFAULT);
        } catch (Exception ex) {
            return null;
        }
    }
}
