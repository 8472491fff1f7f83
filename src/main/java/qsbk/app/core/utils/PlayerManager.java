/*
 * Keeps at most one MediaPlayer in mPlayer and plays a URI through it on the music stream. play
 * stops the previous player, sets up a new one and prepares it asynchronously. The prepared
 * callback starts it, and completion or error releases it. release clears mPlayer only when the
 * released player is the current one, so a late callback from an old player leaves a newer one
 * alone.
 */
package qsbk.app.core.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one piece of background music at a time.
 */
public class PlayerManager {

    private static final PlayerManager sInstance = new PlayerManager();

    private MediaPlayer mPlayer;

    public static PlayerManager getInstance() {
        return sInstance;
    }

    /**
     * True from play until stop, the end of a piece that does not loop, or a playback error.
     */
    public boolean isPlaying() {
        return mPlayer != null;
    }

    /**
     * Stops what plays and plays uri (e.g. "android.resource://&lt;package&gt;/raw/&lt;id&gt;"), over and
     * over when loop is true.
     */
    public void play(String uri, boolean loop) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(CoreUtils.getInstance().getAppContext(), Uri.parse(uri));
            player.setLooping(loop);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(mp);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.e("music", "error " + what + " " + extra);
                    release(mp);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            // Set before prepareAsync, so isPlaying is already true while preparing and a stop
            // during preparation releases this player.
            mPlayer = player;
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.e("music", "cannot play " + uri + " " + e);
            // If prepareAsync threw, mPlayer already holds this player and release clears it; an
            // earlier failure leaves mPlayer null from stop.
            release(player);
        }
    }

    public void stop() {
        if (mPlayer != null) {
            release(mPlayer);
        }
    }

    private void release(MediaPlayer player) {
        if (player == mPlayer) {
            mPlayer = null;
        }
        player.release();
    }
}
