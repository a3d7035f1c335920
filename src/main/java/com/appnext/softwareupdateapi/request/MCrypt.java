/*
 * AES/CBC encryption for update-API payloads: encrypt returns raw cipher bytes that callers turn
 * into hex with bytesToHex, and decrypt takes such hex back to plain bytes. Key and IV never
 * change, so the same text always encrypts to the same bytes.
 */
package com.appnext.softwareupdateapi.request;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the app's fixed 16-byte key and IV. The update server uses the same
 * key and IV; payloads travel as lower-case hex.
 */
public class MCrypt {

    private static final String KEY = "k7Qp2Zx9Lm4Tr8Vb";
    private static final String IV = "f3Hs6Nw1Yc5Ud0Ja";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public MCrypt() {
        keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Encrypts the UTF-8 bytes of the text. The fixed key and cipher never fail on a working JVM,
     * so a security failure is rethrown unchecked (Java callers then need no throws clause).
     */
    public byte[] encrypt(String plain) {
        try {
            // A new Cipher is made on every call because Cipher objects are not thread-safe.
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts a hex string made by bytesToHex(encrypt(..)); the result is the plain text's bytes.
     */
    public byte[] decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(hexToBytes(hex));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Each byte becomes two lower-case digits, high nibble first; masking with 0xF drops
            // the sign, so byte -1 becomes "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        // Two characters per byte, so an odd trailing character is ignored.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // A non-hex pair throws NumberFormatException; "ff" parses to 255 and the byte cast
            // gives -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
