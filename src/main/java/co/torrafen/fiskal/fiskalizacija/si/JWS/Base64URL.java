package co.torrafen.fiskal.fiskalizacija.si.JWS;

import android.util.Base64;

/**
 * Base64 with the URL-safe alphabet and no padding or line breaks, as the JWS segments use it.
 */
public class Base64URL {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, FLAGS);
    }
}
