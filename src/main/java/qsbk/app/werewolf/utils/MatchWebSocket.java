/*
 * Keeps one websocket client for the match connection, created on first use. connect builds the
 * access URL from the logged-in user's id and token. Each incoming frame is read once as
 * BaseMessage to learn its type, then read again as the class mapped to that type. The base class
 * calls createHeartBeatMessage and getTag to get this socket's heartbeat and label.
 */
package qsbk.app.werewolf.utils;

import java.util.HashMap;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.ForbiddenMessage;
import qsbk.app.werewolf.model.HeartBeatMsg;
import qsbk.app.werewolf.model.MatchResultMessage;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.ServerRebootMessage;

/**
 * Single websocket client for the match socket (ApiPaths.BASE_ACCESS_URL): matching, groups and
 * their seats, the way RoomWebSocket is for a room.
 */
public class MatchWebSocket extends qsbk.app.core.utils.websocket.BaseWebSocket {
    private static MatchWebSocket mInstance;

    public static synchronized MatchWebSocket getInstance() {
        if (mInstance == null)
            mInstance = new MatchWebSocket();
        return mInstance;
    }

    private MatchWebSocket() {
    }

    /**
     * Connects as the logged-in user; nothing happens while nobody is logged in.
     */
    public void connect() {
        // Pending and sent queues are dropped only while disconnected, and this happens before the
        // login check, so a call made while logged out still empties them.
        if (!isConnected()) {
            mSendQueue.clear();
            mSendedQueue.clear();
        }
        if (!UserManager.getInstance().isLogin())
            return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(UserManager.getInstance().getUserId()));
        params.put("token", UserManager.getInstance().getToken());

        // The same conversion the room socket uses, with no room_id parameter.
        super.connect(NetRequest.convertParams(ApiPaths.BASE_ACCESS_URL, params, 0, "wolverine"));
    }

    @Override
    protected Object parseMessage(byte[] msg) {
        BaseMessage baseMsg = mObjectMapper.readValue(msg, BaseMessage.class);
        switch (baseMsg.type) {
        // The private-room classes used here are also used by the room socket, under other codes:
        // 95, 97, and 99/101.
        case 1005:
            return mObjectMapper.readValue(msg, MatchResultMessage.class);
        case 1010:
            return mObjectMapper.readValue(msg, ServerRebootMessage.class);
        case 1011:
            return mObjectMapper.readValue(msg, ForbiddenMessage.class);
        case 1015:
        case 1024:
            return mObjectMapper.readValue(msg, PrivateRoomInfoMessage.class);
        case 1016:
            return mObjectMapper.readValue(msg, PrivateRoomLeaveMessage.class);
        case 1017:
            return mObjectMapper.readValue(msg, ErrorMessage.class);
        case 1020:
            return mObjectMapper.readValue(msg, PrivateRoomPrepareMessage.class);
        case 1006:
        case 1022:
            // Codes 1006 and 1022 need no second parse; the BaseMessage already read is returned
            // as it is.
            return baseMsg;
        default: // heartbeats and anything unknown: only logged
            qsbk.app.core.utils.LogUtils.d("websocket", "unprased message type " + baseMsg.type);
            return null;
        }
    }

    @Override
    protected Object createHeartBeatMessage() {
        // A logical heartbeat, where the room socket sends HeartBeatMsg.create().
        return HeartBeatMsg.createLogical();
    }

    @Override
    protected String getTag() {
        return "match";
    }
}
