/*
 * Holds the prepared, completion and error listeners for VideoPlayer implementations, with getters
 * that subclasses use before passing platform events on. The fields are package-private, so
 * AndroidVideoPlayer reads errorListener directly. Any listener may be null, and the shown callers
 * check for that first.
 */
package app.media;

public abstract class BaseVideoPlayer implements VideoPlayer {
    VideoPlayer.PreparedListener preparedListener;
    VideoPlayer.CompletionListener completionListener;
    VideoPlayer.ErrorListener errorListener;

    public CompletionListener getCompletionListener() {
        return completionListener;
    }

    @Override
    public void setCompletionListener(CompletionListener mCompletionListener) {
        this.completionListener = mCompletionListener;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public PreparedListener getPreparedListener() {
        return preparedListener;
    }

}
