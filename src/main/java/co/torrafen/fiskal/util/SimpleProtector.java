/*
 * Reversibly encodes strings with AES under a fixed 16-byte key held in the class. encrypt takes
 * the default-charset bytes, encrypts them, Base64-encodes the result, then hex-encodes the Base64
 * text; decrypt undoes these steps in reverse order.
 */
package co.torrafen.fiskal.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class SimpleProtector {

    private static final byte[] keyBytes = new byte[] { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '!' };

    public static String encrypt(String data) throws Exception {
        Key key = buildKey();
        // "AES" alone uses the provider's default mode and padding, so encrypt and decrypt must
        // run with the same provider for a round trip.
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.ENCRYPT_MODE, key);
        byte[] encVal = c.doFinal(data.getBytes());
        String encryptedValue = new String( Hex.encodeHex(Base64.encode(encVal, 0) ));
        return encryptedValue;
    }

    public static String decrypt(String encryptedData) throws Exception {
        Key key = buildKey();
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] decordedValue = Base64.decode( Hex.decodeHex(encryptedData.toCharArray()),  0);
        byte[] decValue = c.doFinal(decordedValue);
        String decryptedValue = new String(decValue);
        return decryptedValue;
    }

    private static Key buildKey() {
        return new SecretKeySpec(keyBytes, "AES");
    }

}
