/*
 * A plain body holder; data stays null until a caller sets it.
 */
package engine.app.server.request;

/**
 * Request body carrying an encrypted, hex-encoded payload as "data".
 */
public class EncryptedDataRequest {
    public String data;
}
