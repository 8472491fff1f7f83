/*
 * An ImageView that takes frame names from an assets folder with setFramesInAssets, sorted by
 * name, after which play posts mNextFrame on the main looper. Each run decodes one frame from
 * assets and reposts itself 80 ms later. After the last frame it resets the index to zero and adds
 * the loop delay. stop only removes the pending runnable, so the bitmap last set stays on screen.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import qsbk.app.core.utils.LogUtils;

/**
 * Plays the pictures of an assets folder as frames, in file-name order, and starts over after the
 * loop delay, holding the last frame meanwhile.
 */
public class FrameAnimationView extends ImageView {

    private static final int FRAME_DURATION = 80;

    private final Handler mFrameHandler = new Handler(Looper.getMainLooper());
    private String mAssetDir;
    private String[] mFrames = new String[0];
    private int mLoopDelay;
    private int mFrameIndex;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            showFrame(mFrameIndex);
            mFrameIndex++;
            // With 3 frames, runs show 0, 1 and 2; after 2 the index wraps to 0 and the next run
            // waits 80 ms plus mLoopDelay.
            if (mFrameIndex < mFrames.length) {
                mFrameHandler.postDelayed(this, FRAME_DURATION);
            } else {
                mFrameIndex = 0;
                mFrameHandler.postDelayed(this, FRAME_DURATION + mLoopDelay);
            }
        }
    };

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFramesInAssets(String assetDir) {
        mAssetDir = assetDir;
        try {
            mFrames = getContext().getAssets().list(assetDir);
        } catch (IOException e) {
            LogUtils.e("frame_anim", e.toString());
            mFrames = new String[0];
        }
        // Plain string order: "f10" sorts before "f2", so names need zero padding to play in
        // number order.
        Arrays.sort(mFrames);
    }

    /**
     * The pause, in milliseconds, between the last frame and the next round.
     */
    public void loopDelay(int loopDelay) {
        mLoopDelay = loopDelay;
    }

    /**
     * Starts from the first frame; does nothing without frames.
     */
    public void play() {
        // Clearing first keeps a second play from running two chains of mNextFrame at once.
        stop();
        if (mFrames.length > 0) {
            mFrameIndex = 0;
            mFrameHandler.post(mNextFrame);
        }
    }

    /**
     * Stops on the frame now shown.
     */
    public void stop() {
        mFrameHandler.removeCallbacks(mNextFrame);
    }

    private void showFrame(int index) {
        InputStream in = null;
        try {
            in = getContext().getAssets().open(mAssetDir + "/" + mFrames[index]);
            // decodeStream returns null for a file it cannot decode, and setting null clears the
            // image.
            Bitmap frame = BitmapFactory.decodeStream(in);
            setImageBitmap(frame);
        } catch (IOException e) {
            LogUtils.e("frame_anim", e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
