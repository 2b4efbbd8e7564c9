/*
 * Reads JSON from a stream into plain Java objects. readJsonStream reads a header the length of
 * magicHeader. On a match, the rest of the stream is AES-decrypted and then zlib-inflated;
 * otherwise the header bytes are put back in front of the stream and it is read as plain UTF-8
 * JSON. readValue, readObject and readArray recurse to build LinkedHashMap, ArrayList, Integer,
 * Double, String and Boolean values. Parse and I/O errors give null, which readJsonMap turns into
 * an empty map.
 */
package app.info;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class JsonCodec {

    // Header marking an encrypted, compressed stream
    public static byte[] magicHeader = {65, 67, 66, 74, 65, 1, 0};

    public static InputStream decrypt(InputStream in) {
        if (in == null) {
            return null;
        }

        final CharSequence seq = "Iu[Ki}96TZp]pri/";
        // The key is the string's four 4-character chunks in the order second, first, fourth,
        // third.
        StringBuilder keyAndIV = new StringBuilder().append(seq.subSequence(4, 8)).
                append(seq.subSequence(0, 4)).
                append(seq.subSequence(12, 16)).
                append(seq.subSequence(8, 12));

        try {
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            final SecretKey secretKey = new SecretKeySpec(keyAndIV.toString().getBytes("UTF-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Decryption happens lazily as the returned stream is read, so bad ciphertext shows up
            // later as an IOException.
            return new CipherInputStream(in, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Elements that read as null are left out, so the list can be shorter than the JSON array.
     */
    public static List readArray(JsonReader reader) throws IOException, JsonParseException {
        List<Object> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            Object value = readValue(reader);
            if (value != null) {
                list.add(value);
            }
        }
        reader.endArray();
        return list;
    }

    /**
     * Both arrays must be non-null; the length check comes first, so arrays of different lengths
     * never reach the loop.
     */
    public static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
        if (bytes1.length != bytes2.length) {
            return false;
        }
        for (int i = 0; i < bytes2.length; ++i) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;
    }

    public static InputStream inflate(InputStream in) {
        if (in == null) {
            return null;
        }
        // The input must carry the zlib wrapper that a default Inflater expects.
        return new InflaterInputStream(in, new Inflater());
    }

    /**
     * Keys keep their input order; a repeated name overwrites the earlier value, and entries whose
     * value reads as null are dropped.
     */
    public static Map readObject(JsonReader reader) throws IOException, JsonParseException {
        Map<Object, Object> map = new LinkedHashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            Object value = readValue(reader);
            if (value != null) {
                map.put(name, value);
            }
        }
        reader.endObject();
        return map;
    }

    public static Object readValue(JsonReader reader) throws IOException, JsonParseException {
        JsonToken jsonToken = reader.peek();
        Object content;
        switch (jsonToken) {
            case BEGIN_OBJECT: {
                content = readObject(reader);
                break;
            }
            case BEGIN_ARRAY: {
                content = readArray(reader);
                break;
            }
            case NUMBER: {
                // "42" becomes Integer 42; "3.5" and "3000000000", which do not fit an int, become
                // Double 3.5 and 3.0E9.
                String num = reader.nextString();
                try {
                    content = Integer.parseInt(num);
                } catch (NumberFormatException e) {
                    try {
                        content = Double.parseDouble(num);
                    } catch (NumberFormatException e2) {
                        content = null;
                    }
                }

                break;
            }
            case STRING: {
                content = reader.nextString();
                break;
            }
            case BOOLEAN: {
                content = reader.nextBoolean();
                break;
            }
            default: {
                // JSON null and any other unhandled token throw, so a single null anywhere makes
                // readJsonStream return null.
                throw new JsonParseException("Invalid jsonToke : " + jsonToken);
            }
        }

        return content;
    }

    public static Object readJsonStream(InputStream in) {
        byte[] header = new byte[magicHeader.length];
        try {
            //noinspection ResultOfMethodCallIgnored
            in.read(header);
        } catch (IOException e) {
            return null;
        }

        InputStream jsonStream;
        if (bytesEqual(header, magicHeader)) {
            jsonStream = inflate(decrypt(in));
        } else {
            final ByteArrayInputStream headerStream = new ByteArrayInputStream(header);
            // A header that does not match is replayed in front of the rest of the stream, so no
            // bytes are lost.
            jsonStream = new SequenceInputStream(headerStream, in);
        }

        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(jsonStream, "UTF-8"));

            return readValue(reader);
        } catch (UnsupportedEncodingException e) {
            // falls through to return null
        } catch (IOException | JsonParseException e) {
            // falls through to return null
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the streams it wraps, including the caller's
                    // stream.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    public static Map<String, Object> readJsonMap(InputStream in) {
        Object jsonData = readJsonStream(in);
        // Callers never get null: a failed parse or a top-level array or scalar yields a new empty
        // map.
        if (jsonData != null && jsonData instanceof Map) {
            //noinspection unchecked
            return (Map<String, Object>) jsonData;
        } else {
            return new LinkedHashMap<>();
        }
    }

    public static class JsonParseException extends Exception {
        public JsonParseException(String detailMessage) {
            super(detailMessage);
        }
    }
}
