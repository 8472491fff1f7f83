// Stand-in for the Youme voice engine SDK (com.youme.voiceengine; native engine, not available here). No audio:
// it reports to the callback, on the main thread, what the engine would: init (onInitEvent 0), join
// (onCallEvent 3), leave (onCallEvent 5) and, while joined, each microphone change of the local user
// (OnCommonEventStatus(0, userId, 0 = on / 1 = off)).
package com.youme.voiceengine;

import android.os.Handler;
import android.os.Looper;

public final class api {
    private static volatile YouMeCallBackInterface callback;
    private static String userId;
    private static String channelId;
    private static boolean micMute = true;

    private api() {
    }

    public static void SetCallback(YouMeCallBackInterface cb) {
        callback = cb;
    }

    public static int init(String appKey, String appSecret, int serverRegion, String extRegionName) {
        report(cb -> cb.onInitEvent(0, 0));
        return 0;
    }

    public static void setMicLevelCallback(int maxLevel) {
    }

    public static void setVolume(int volume) {
    }

    public static void setServerRegion(int region) {
    }

    public static synchronized void setMicrophoneMute(boolean mute) {
        if (mute != micMute && channelId != null) {
            final String user = userId;
            final int status = mute ? 1 : 0;
            report(cb -> cb.OnCommonEventStatus(0, user, status));
        }
        micMute = mute;
    }

    public static synchronized int joinConference2(String user, String channel, boolean needMic, boolean needSpeaker,
            boolean autoSendStatus, boolean checkRoomExist) {
        userId = user;
        channelId = channel;
        report(cb -> cb.onCallEvent(3, 0));
        return 0;
    }

    public static synchronized int leaveConference(String channel) {
        if (channelId != null) {
            channelId = null;
            report(cb -> cb.onCallEvent(5, 0));
        }
        return 0;
    }

    private interface Event {
        void send(YouMeCallBackInterface cb);
    }

    private static void report(final Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            YouMeCallBackInterface cb = callback;
            if (cb != null) {
                event.send(cb);
            }
        });
    }
}
