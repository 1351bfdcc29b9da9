package http;

/**
 * A content type such as "application/json" or "multipart/form-data; boundary=...".
 */
public class MediaType {

    final okhttp3.MediaType type;

    private MediaType(okhttp3.MediaType type) {
        this.type = type;
    }

    /**
     * Returns null for text that is not a content type.
     */
    public static MediaType parse(String text) {
        okhttp3.MediaType type = okhttp3.MediaType.parse(text);
        return type == null ? null : new MediaType(type);
    }
}
