/*
 * Every call returns a fresh random UUID string; nothing is stored.
 */
package engine.app.server.utils;

import java.util.UUID;

public class IdUtils {

    /** A new random id. */
    public static String createId() {
        return UUID.randomUUID().toString();
    }
}
