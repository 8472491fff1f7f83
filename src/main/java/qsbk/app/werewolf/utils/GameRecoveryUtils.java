/*
 * Decides whether to return the user to a game room, using either the local backup of the last
 * room written by backup or a server in-room check. recoveryIfNeed reports the outcome through
 * RecoveryListener. clear removes the backup when there is no room or no login.
 */
package qsbk.app.werewolf.utils;

import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.utils.PreferenceUtils;

public class GameRecoveryUtils {

	public static void recoveryIfNeed(final RecoveryListener listener) {
		final int roomId = PreferenceUtils.instance().getInt("lastPlayRoomId", 0);
		final long lastTime = PreferenceUtils.instance().getLong("lastPlayTime", 0);
		final int playerCount = PreferenceUtils.instance().getInt("lastPlayerCount", 0);
		final String area = PreferenceUtils.instance().getString("lastPlayArea", "");
        if(UserManager.getInstance().isLogin()) {
        	// A backup under a minute old skips the network: a play time 30000 ms ago passes, but
        	// one 61000 ms ago does not.
        	if(roomId > 0 && System.currentTimeMillis() - lastTime <= 60 * 1000) {
        		if(listener != null) {
        			listener.onFinish();
        			listener.onRecovery(area, roomId, playerCount);
        		}
        		return;
        	}
			NetRequest.getInstance().get(ApiPaths.INROOM_CHECK, new ApiCallback() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					if(listener != null) {
						listener.onFinish();
					}

					String area = jsonObject.optString("game_type");
					int roomId = jsonObject.optInt("inroom");
					int isPersonal = jsonObject.optInt("personal");
					int count = 0;
					// When the server reports no room, the backup is cleared and the call ends
					// without onRecovery.
					if (roomId <= 0) {
						GameRecoveryUtils.clear();
						return;
					} else if(isPersonal == 0) {
						// Non-personal rooms use the saved player count, or 9 when none was saved;
						// personal rooms pass 0.
						count = playerCount > 0 ? playerCount : 9;
					}
					// Only the timestamp is refreshed. The saved room id, count and area stay as
					// backup wrote them and feed the next fast path.
					PreferenceUtils.instance().putLong("lastPlayTime",  System.currentTimeMillis());
					if(listener != null) {
						listener.onRecovery(area, roomId, count);
					}
				}

				@Override
				public void onFailed(int errCode, String errMsg) {
					// On failure only onFailed is called, not onFinish.
					if(listener != null) {
						listener.onFailed();
					}
				}
			}, "inroom_check", true);
		}else {
    		clear();
    		if(listener != null) {
    			listener.onFinish();
    		}
		}
	}

	public static void backup(String areaCode, int playersCount) {
        int roomId = RoomWebSocket.getInstance().getRoomId();
        backup(roomId, areaCode, playersCount);
    }

	public static void backup(int roomId, String areaCode, int playersCount) {
		PreferenceUtils.instance().putInt("lastPlayRoomId", roomId);
        PreferenceUtils.instance().putLong("lastPlayTime", System.currentTimeMillis());
		PreferenceUtils.instance().putInt("lastPlayerCount", playersCount);
        PreferenceUtils.instance().putString("lastPlayArea", areaCode);
    }

	/**
	 * lastPlayArea is left in place.
	 */
	public static void clear() {
		PreferenceUtils.instance().removeKey("lastPlayRoomId");
		PreferenceUtils.instance().removeKey("lastPlayerCount");
		PreferenceUtils.instance().removeKey("lastPlayTime");
	}
	
	public static abstract class RecoveryListener {
		public void onFinish() {}
		public void onFailed() {}
		public abstract void onRecovery(String areaName, int roomId, int size);
	}
}
