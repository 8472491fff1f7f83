// Stand-in for the Youme voice engine SDK (com.youme.voiceengine): the engine's event callback.
package com.youme.voiceengine;

public interface YouMeCallBackInterface {
    /** event 0 = initialised. */
    void onInitEvent(int event, int error);

    /** event 3 = joined, 5 = left, 6 = join failed, 8 = background music ended. */
    void onCallEvent(int event, int error);

    /** event 0 = microphone of the member named in the second argument on (status 0) or off (status 1). */
    void OnCommonEventStatus(int event, String channelID, int status);

    void OnMemberChangeMsg(String[] members);

    void OnRequestRestApi(String answer);
}
