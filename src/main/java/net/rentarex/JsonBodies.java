/*
 * Builds JSON request bodies whose content is the AesCipher-encrypted form of the given JSON; both
 * builders encrypt the same way before delegating to buildJsonBodyRaw.
 */
package net.rentarex;

import app.net.codec.AesCipher;

import okhttp3.RequestBody;
import okhttp3.MediaType;

public class JsonBodies {

    public static RequestBody buildJsonBody(String rawJson) {
        String rawMessage = "" + rawJson;
        String str = AesCipher.getInstance().encrypt(rawJson);
        String encryptedMessage = "" + str;
        // A null from encrypt becomes an empty body rather than a null string.
        return buildJsonBodyRaw(str == null ? "" : str);
    }

    public static RequestBody buildStoredJsonBody(String rawJson) {
        String rawMessage = "" + rawJson;
        String str = AesCipher.getInstance().encrypt(rawJson);
        String encryptedMessage = "" + str;
        return buildJsonBodyRaw(str == null ? "" : str);
    }

    public static RequestBody buildJsonBodyRaw(String rawJson) {
        // Sends the string as-is with a UTF-8 JSON media type.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), rawJson);
    }
}
