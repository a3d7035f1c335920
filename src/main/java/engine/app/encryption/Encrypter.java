/*
 * Encryption is delegated to MCrypt: callers run encrypt on the text and then pass the cipher
 * bytes to encode to get the hex string a request carries.
 */
package engine.app.encryption;

import com.appnext.softwareupdateapi.request.MCrypt;

/**
 * Encrypts request payloads with the same cipher as MCrypt, so both update clients talk to the
 * server alike.
 */
public class Encrypter {

    /**
     * A new MCrypt is made for every call, so no cipher object is shared between calls or threads.
     */
    public byte[] encrypt(String text) throws Exception {
        return new MCrypt().encrypt(text);
    }

    /** Hex text of the bytes, as the server expects it. */
    public static String encode(byte[] bytes) {
        return MCrypt.bytesToHex(bytes);
    }
}
