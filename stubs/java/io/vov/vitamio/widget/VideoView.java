/*
 * Stand-in for the video renderer's VideoView. It is a plain SurfaceView (inflated from the play
 * layout) that hands playback on to the platform's android.media.MediaPlayer: setting a path or URI
 * releases the old player, creates a new one, sets its data source, shows it on this view's surface
 * once the surface exists, and prepares it asynchronously. The platform player's prepared,
 * completion and error events reach the listeners registered here, with an
 * io.vov.vitamio.MediaPlayer that wraps the platform player. start/pause/seekTo/isPlaying/
 * getCurrentPosition/getDuration act on the player once it is prepared (0 or false before that).
 * A data source that cannot be opened is reported to the error listener (MEDIA_ERROR_UNKNOWN, 0)
 * on the main thread.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private android.media.MediaPlayer player;
    private MediaPlayer wrapper;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean localSource;
    private int bufferPercentage;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Plays a local file path (or, if it carries a scheme such as http://, that URI). */
    public void setVideoPath(String path) {
        if (path != null && path.contains("://")) {
            open(null, Uri.parse(path));
        } else {
            open(path, null);
        }
    }

    /** Plays the given URI (file, content or network). */
    public void setVideoURI(Uri uri) {
        open(null, uri);
    }

    private void open(String path, Uri uri) {
        release();
        String scheme = uri == null ? null : uri.getScheme();
        localSource = scheme == null || "file".equals(scheme) || "content".equals(scheme)
            || "android.resource".equals(scheme);
        final android.media.MediaPlayer mp = new android.media.MediaPlayer();
        player = mp;
        wrapper = new MediaPlayer(mp);
        mp.setOnPreparedListener(p -> {
            if (p != player) {
                return;
            }
            prepared = true;
            if (localSource) {
                bufferPercentage = 100;
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(wrapper);
            }
        });
        mp.setOnCompletionListener(p -> {
            if (p == player && onCompletionListener != null) {
                onCompletionListener.onCompletion(wrapper);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p != player) {
                return true;
            }
            prepared = false;
            return onErrorListener == null || onErrorListener.onError(wrapper, what, extra);
        });
        mp.setOnBufferingUpdateListener((p, percent) -> bufferPercentage = percent);
        try {
            if (uri != null) {
                mp.setDataSource(getContext(), uri);
            } else {
                mp.setDataSource(path);
            }
            attachDisplay();
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + (uri != null ? uri : path), e);
            mainHandler.post(() -> {
                if (mp == player) {
                    prepared = false;
                    if (onErrorListener != null) {
                        onErrorListener.onError(wrapper, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    private void attachDisplay() {
        if (player == null || surfaceHolder == null) {
            return;
        }
        try {
            player.setDisplay(surfaceHolder);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot show video on surface", e);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
        }
        player = null;
        wrapper = null;
        prepared = false;
        bufferPercentage = 0;
    }

    /**
     * Before prepare this call is dropped, unlike Vitamio's VideoView, which remembers it and
     * starts once prepared.
     */
    public void start() {
        if (prepared) {
            try {
                player.start();
            } catch (IllegalStateException e) {
                Log.w(TAG, "start", e);
            }
        }
    }

    public void pause() {
        if (prepared) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                Log.w(TAG, "pause", e);
            }
        }
    }

    /** Seeks to the given position in milliseconds. */
    public void seekTo(long msec) {
        // A seek before prepare is dropped; Vitamio's VideoView keeps it and seeks once prepared.
        if (prepared) {
            try {
                player.seekTo((int) msec);
            } catch (IllegalStateException e) {
                Log.w(TAG, "seekTo", e);
            }
        }
    }

    public boolean isPlaying() {
        try {
            return prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Current position in milliseconds. */
    public long getCurrentPosition() {
        try {
            return prepared ? player.getCurrentPosition() : 0L;
        } catch (IllegalStateException e) {
            return 0L;
        }
    }

    /** Duration in milliseconds. */
    public long getDuration() {
        try {
            return prepared ? Math.max(0, player.getDuration()) : 0L;
        } catch (IllegalStateException e) {
            return 0L;
        }
    }

    /** How much of a streamed source has been buffered, 0-100 (100 for local sources once prepared). */
    public int getBufferPercentage() {
        return player != null ? bufferPercentage : 0;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        attachDisplay();
    }

    /**
     * The view is never sized to the video here, unlike Vitamio's VideoView, which lays itself out
     * to fit it.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            try {
                player.setDisplay(null);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot detach surface", e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
