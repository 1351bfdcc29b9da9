/*
 * Playback contract for a video drawn on a Surface inside a VideoWidget, with listeners for
 * preparation, completion, errors and info events. Callers supply the source, surface and view,
 * then call openVideo or start. In the implementation shown, a seek requested before preparation
 * is stored, can be read through getSeekWhenPrepared, and is applied once preparation finishes.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.galtedex.fullcolorprogram.view.widget.VideoWidget;

import java.util.Map;

public interface VideoPlayer {
    Uri getUri();
    void setDataSource(Context context, Uri uri, Map<String, String> headers);

    void setCompletionListener(CompletionListener listener);
    void setPreparedListener(PreparedListener listener);
    void setErrorListener(ErrorListener listener);

    /**
     * With clearTargetState false, the state the caller asked for survives, so a player opened
     * later moves toward it again.
     */
    void release(boolean clearTargetState);
    int getCurrentPosition();
    int getDuration();

    void setInfoListener(InfoListener listener);
    void setVideoView(VideoWidget video);

    boolean isPlaying();
    int getSeekWhenPrepared();

    int getVideoWidth();
    void setSurface(Surface surface);
    int getVideoHeight();

    void openVideo();
    /** Readies a player whose playback ended (or that was released) to play again from the start. */
    void prepareReplay();
    /**
     * Position is in milliseconds.
     */
    void seekTo(int position);
    void start();
    void stop();
    interface CompletionListener {
        void onCompletion(VideoPlayer mp);

    }
    interface PreparedListener {
        void onPrepared(VideoPlayer mp);
    }
    interface ErrorListener {
        boolean onError(VideoPlayer mp, int what, int extra);
    }
    interface InfoListener {
        boolean onInfo(VideoPlayer mp, int what, int extra);
    }
}
