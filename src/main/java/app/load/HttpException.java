/*
 * Checked I/O exception that carries a numeric error code, usually an HTTP status, next to its
 * message. Every constructor chains down to the four-argument one, which is the only place the
 * code is stored; forms given no code store -1.
 */
package app.load;

import androidx.annotation.Nullable;

import java.io.IOException;

public final class HttpException extends IOException {

    private static final long serialVersionUID = 1;

    private final int errorCode;

    public HttpException(int responseCode) {
        // For example, status 404 gives a message ending in "404" and an error code of 404.
        this("Http request failed with status code: " + responseCode, responseCode);
    }

    public HttpException(String message) {
        this(message, -1);
    }

    public HttpException(String message, int errorCode) {
        this(message, errorCode, null);
    }

    public HttpException(String message, int errorCode, @Nullable Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code, or -1 if none was given.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
