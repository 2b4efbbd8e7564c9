package app.etl.params;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The form in which config caches are written to files (Base64 of the UTF-8 text) and read back.
 */
public class Codec {

    public static String encode(String text) {
        // NO_WRAP writes the whole text without line breaks; decode reads it back with the same
        // flag.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] encoded) {
        return Base64.decode(encoded, Base64.NO_WRAP);
    }
}
