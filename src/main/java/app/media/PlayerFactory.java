/*
 * Singleton, built on the first getInstance call, that returns a new AndroidVideoPlayer on each
 * createPlayer call.
 */
package app.media;

public class PlayerFactory {
    private static PlayerFactory instance;
    public static PlayerFactory getInstance() {
        if (instance == null) {
            instance = new PlayerFactory();
        }
        return instance;
    }

    public VideoPlayer createPlayer() {
        return new AndroidVideoPlayer();
    }
}
