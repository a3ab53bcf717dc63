/*
 * Stand-in for the video renderer's player class. Here it only wraps the platform's
 * android.media.MediaPlayer that io.vov.vitamio.widget.VideoView drives, and carries the three
 * listener interfaces the play screen implements. The one instance member the app calls is
 * getDuration(), in milliseconds as a long.
 */
package io.vov.vitamio;

/**
 * Unlike Vitamio's player, which takes a Context, this only wraps a platform player.
 */
public class MediaPlayer {

    /** Called once the media is ready to play. */
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    /** Called when playback reaches the end of the media. */
    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    /** Called on a playback error; returns true when the error was handled. */
    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private final android.media.MediaPlayer player;

    /** Wraps the platform player (created by VideoView). */
    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    /** Duration of the media in milliseconds; 0 when the platform player cannot tell. */
    public long getDuration() {
        try {
            int duration = player.getDuration();
            return duration < 0 ? 0L : duration;
        } catch (IllegalStateException e) {
            return 0L;
        }
    }
}
