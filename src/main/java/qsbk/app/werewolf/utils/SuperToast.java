/*
 * Shows text messages one at a time as centred long toasts with a custom layout, and queues any
 * that arrive while one is animating. The head of mQueue is the message on screen. show displays a
 * message at once only when the queue is empty, and the end of the text's slide-out animation
 * removes the head and shows the next queued message. So the animation chain, not the toast's own
 * duration, sets the pace of the queue.
 */
package qsbk.app.werewolf.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.werewolf.R;

public class SuperToast {
    /**
     * A thread-safe deque, since show may be called from network callbacks as well as the UI
     * thread.
     */
    private static LinkedBlockingDeque<String> mQueue = new LinkedBlockingDeque<>();
    public static void show(String message) {
        // An empty message is not queued: it shows nothing, so it would never leave the queue.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The check comes before the add, so only a message that finds the queue empty is shown at
        // once. Later ones wait until the animation chain reaches them.
        if (mQueue.isEmpty()) {
            doShow(message);
        }

        // The shown message is added too, and stays at the head until its slide-out ends.
        mQueue.add(message);
    }

    private static void doShow(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Context context = qsbk.app.core.utils.CoreUtils.getInstance().getAppContext();
        View toastView = LayoutInflater.from(context).inflate(R.layout.view_super_toast, null);
        qsbk.app.core.widget.a.IToast toast = qsbk.app.core.widget.a.ToastUtils.makeText(context, message, Toast.LENGTH_LONG);
        // The inflated layout replaces the default toast view, so the text must be set on its own
        // TextView below.
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView tv = (TextView) toastView.findViewById(R.id.text);
        tv.setText(message);
        // The text starts invisible so the fade-in animation starts from alpha 0.
        tv.setAlpha(0);

        animText(tv);

        toast.show();
    }

    public static void show(int resId) {
        String message = qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getResources().getString(resId);
        show(message);
    }

    private static void animText(View v) {
        AnimatorSet animInSet = new AnimatorSet();
        // The text rises 78 px to its resting place while fading in, over 200 ms.
        ObjectAnimator translateYShow = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 78, 0);
        ObjectAnimator alphaShow = ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1);
        animInSet.playTogether(alphaShow, translateYShow);
        animInSet.setInterpolator(new AccelerateInterpolator());
        animInSet.setDuration(200);

        // A 400 ms animation from 0 to 0 only holds the text still between entry and exit.
        final ObjectAnimator animStay = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0, 0);
        animStay.setDuration(400);

        // The text then drifts 25 px upward over 2000 ms, so the queue advances 200 + 400 + 2000 =
        // 2600 ms after a message appears.
        final ObjectAnimator animOutSet = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0, -25);
        animOutSet.setInterpolator(new LinearInterpolator());
        animOutSet.setDuration(2000);

        final ObjectAnimator alphaOut = ObjectAnimator.ofFloat(v, View.ALPHA, 1, 0);
        alphaOut.setInterpolator(new DecelerateInterpolator());
        alphaOut.setDuration(600);

        animInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animStay.start();
            }
        });

        animStay.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animOutSet.start();
            }
        });
        animOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The 600 ms fade-out runs while the next message is already being shown.
                alphaOut.start();

                // drop the finished message, then show the next one while keeping it queued
                mQueue.poll();
                if (!mQueue.isEmpty()) {
                    String message = mQueue.peek();
                    doShow(message);
                }
            }
        });


        animInSet.start();
    }
}
