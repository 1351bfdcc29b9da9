package app.fullcolor.service;

import java.util.UUID;

/**
 * Keys of the app's own for SDK sessions with a full-colour card.
 */
public class FileSession {

    public static String createKey() {
        return UUID.randomUUID().toString();
    }
}
