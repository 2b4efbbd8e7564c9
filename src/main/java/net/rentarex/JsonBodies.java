package net.rentarex;

import app.net.codec.AesCipher;

import e.b0;
import e.v;

public class JsonBodies {

    public static b0 buildJsonBody(String rawJson) {
        String rawMessage = "" + rawJson;
        String str = AesCipher.getInstance().encrypt(rawJson);
        String encryptedMessage = "" + str;
        return buildJsonBodyRaw(str == null ? "" : str);
    }

    public static b0 buildStoredJsonBody(String rawJson) {
        String rawMessage = "" + rawJson;
        String str = AesCipher.getInstance().encrypt(rawJson);
        String encryptedMessage = "" + str;
        return buildJsonBodyRaw(str == null ? "" : str);
    }

    public static b0 buildJsonBodyRaw(String rawJson) {
        return b0.a(v.b("application/json; charset=utf-8"), rawJson);
    }
}
