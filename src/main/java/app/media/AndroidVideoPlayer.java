/*
 * Adapts the platform MediaPlayer to the VideoPlayer interface by tracking a current state and a
 * separate target state. setDataSource and setSurface only store their inputs. openVideo needs
 * both a uri and a surface; it releases any old player, requests audio focus, builds a looping
 * player wired to the listener fields below, and starts asynchronous preparation. start sets
 * playing as the target, then either starts a prepared player or opens a new one. The prepared
 * callback applies any pending seek and calls start again while playing is still the target. Video
 * size goes to the VideoWidget on prepare and on size changes, so setVideoView must come before
 * openVideo.
 */
package app.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.galtedex.fullcolorprogram.view.widget.VideoWidget;

import java.io.IOException;
import java.util.Map;

public class AndroidVideoPlayer extends BaseVideoPlayer {

    /**
     * Values shared by currentState and targetState. isInPlaybackState treats prepared, playing
     * and completed as states in which the player can be driven.
     */
    private static final int BUFFER_STATE_ERROR = -1;
    private static final int BUFFER_STATE_NONE = 0;
    private static final int BUFFER_STATE_BUFFERING = 1;
    private static final int BUFFER_STATE_PREPARED = 2;
    private static final int BUFFER_STATE_PLAYING = 3;
    private static final int BUFFER_STATE_COMPLETED = 5;

    private Surface surface = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Position in milliseconds to seek to once preparation ends. 0 means no seek is pending, so a
     * request to seek to 0 before preparation is not replayed.
     */
    private int seekWhenPrepared;
    private Uri uri;
    private Map<String, String> headers;
    private Context context;
    /**
     * Tracks what the player is doing now, while targetState holds what the caller asked for.
     * release(false) keeps targetState, so a reopened player can move on to it.
     */
    private int currentState = BUFFER_STATE_NONE;
    private int targetState = BUFFER_STATE_NONE;
    private int bufferPercentage;
    /**
     * Stays 0 until the first player is created; every later player reuses that first audio
     * session id.
     */
    private int audioSessionId;
    private VideoWidget videoView;
    private InfoListener infoListener;
    /**
     * Sends the new size to the widget. The view is laid out again only when both dimensions are
     * nonzero, because 0 means no video size is known yet.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            videoView.setVideoWidth(videoWidth);
            videoView.setVideoHeight(videoHeight);
            if (videoWidth != 0 && videoHeight != 0) {
                View mVideoWidgetTextureView = videoView.getVideoTextureView();
                mVideoWidgetTextureView.requestLayout();
                mVideoWidgetTextureView.invalidate();
            }
        }
    };

    public AndroidVideoPlayer() {
        currentState = BUFFER_STATE_NONE;
        targetState = BUFFER_STATE_NONE;
    }

    private boolean isInPlaybackState() {

        // NONE, BUFFERING and ERROR are excluded; prepared, playing and completed count while a
        // player exists.
        return (mediaPlayer != null &&
                currentState != BUFFER_STATE_ERROR &&
                currentState != 0 &&
                currentState != 1);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        this.context = context;
        this.uri = uri;
        this.headers = headers;
        // A new source drops any seek still pending from the previous one.
        seekWhenPrepared = 0;
    }

    @Override
    public void release(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            // The player is reset before it is released. Abandoning audio focus below uses the
            // context stored by setDataSource, and none of this runs when no player exists.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = BUFFER_STATE_NONE;
            if (cleartargetstate) {
                targetState = BUFFER_STATE_NONE;
            }
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 without a player, but otherwise asks the player in any state, unlike
        // getDuration.
        if (mediaPlayer == null) {
            return 0;
        } else {
            return mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }

        // Returns -1 until the player is prepared, while buffering, or after an error.
        return -1;
    }

    @Override
    public void setInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    public void setVideoView(VideoWidget video) {
        this.videoView = video;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public int getSeekWhenPrepared() {
        return seekWhenPrepared;
    }

    @Override
    public int getVideoWidth() {
        // Valid only while a player exists; the same holds for getVideoHeight.
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public void openVideo() {
        // Returns without doing anything until both the uri and the surface are set, so the caller
        // has to call openVideo again afterwards.
        if (uri == null || surface == null) {
            return;
        }

        // Passing false keeps targetState, so if start was called before the surface was ready,
        // playback still begins once the new player is prepared.
        release(false);

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            // Later players join the first player's audio session instead of getting a new one.
            if (audioSessionId != 0) {
                mediaPlayer.setAudioSessionId(audioSessionId);
            } else {
                audioSessionId = mediaPlayer.getAudioSessionId();
            }
            mediaPlayer.setOnPreparedListener(preparedListener2);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener2);
            mediaPlayer.setOnErrorListener(errorListener2);
            mediaPlayer.setOnInfoListener(mediaInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);

            mediaPlayer.setDataSource(context, uri, headers);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            try {
                // prepareAsync returns at once; preparedListener2 later moves the state from
                // buffering to prepared.
                mediaPlayer.prepareAsync();

                // we don't set the target state here either, but preserve the
                // target state that was there before.
                currentState = BUFFER_STATE_BUFFERING;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } catch (IOException | IllegalArgumentException e) {
            // A failed open sets both states to error and reports through the same path as a
            // platform error callback, passing whatever player was built.
            Log.w("AndroidMediaPlayer", "Unable to open content: " + uri, e);
            currentState = BUFFER_STATE_ERROR;
            targetState = BUFFER_STATE_ERROR;
            errorListener2.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void prepareReplay() {
        // A new player is opened only when none exists; an existing player, including a completed
        // one, is left as it is.
        if (mediaPlayer == null) {
            openVideo();
        }
    }

    @Override
    public void seekTo(int msec) {
        // Example: seekTo(5000) during buffering stores 5000. onPrepared then calls seekTo(5000),
        // which now reaches the player and clears the stored value back to 0.
        if (isInPlaybackState()) {
            try {
                mediaPlayer.seekTo(msec);
                seekWhenPrepared = 0;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public void start() {
        // The target is set before the check, so a player opened here starts by itself once
        // prepared.
        targetState = BUFFER_STATE_PLAYING;
        if (isInPlaybackState()) {
            try {
                mediaPlayer.start();
                currentState = BUFFER_STATE_PLAYING;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } else {
            // If the uri or surface is missing, openVideo does nothing and the target stays
            // playing for a later open.
            openVideo();
        }
    }

    @Override
    public void stop() {
        // Unlike release(false), stop also clears targetState, so the next prepare of a new player
        // does not start it by itself.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = BUFFER_STATE_NONE;
            targetState = BUFFER_STATE_NONE;
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    MediaPlayer.OnPreparedListener preparedListener2 = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state is set before the listener is told, so getDuration and seekTo work inside
            // that callback.
            currentState = BUFFER_STATE_PREPARED;

            if(getPreparedListener() != null)
                getPreparedListener().onPrepared(AndroidVideoPlayer.this);

            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            videoView.setVideoWidth(videoWidth);
            videoView.setVideoHeight(videoHeight);
            // A pending seek is applied before start, so playback begins at the stored position.
            int seekToPosition = seekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            // start runs again; since the state is now prepared, this time it starts the player
            // instead of opening a new one.
            if (targetState == BUFFER_STATE_PLAYING) {
                start();
            }
        }
    };
    private MediaPlayer.OnCompletionListener completionListener2 = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completed still counts as a playback state, so a later start restarts the existing
            // player without opening a new one.
            currentState = BUFFER_STATE_COMPLETED;
            targetState = BUFFER_STATE_COMPLETED;
            if (getCompletionListener() != null)
                getCompletionListener().onCompletion(AndroidVideoPlayer.this);
        }
    };
    private MediaPlayer.OnInfoListener mediaInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Reports true whether or not a listener is set.
            if(infoListener != null)
                infoListener.onInfo(AndroidVideoPlayer.this, what, extra);
            return true;
        }
    };

    private MediaPlayer.OnErrorListener errorListener2 = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // After an error isInPlaybackState is false, so the next start call reopens the video
            // instead of driving the failed player.
            currentState = BUFFER_STATE_ERROR;
            targetState = BUFFER_STATE_ERROR;
            if(errorListener != null)
                errorListener.onError(AndroidVideoPlayer.this, what, extra);
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Latest buffering percent reported by the platform player.
            bufferPercentage = percent;
        }
    };
}
