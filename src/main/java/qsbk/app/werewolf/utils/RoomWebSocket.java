/*
 * Keeps one websocket client for a game room, created on first use. connect checks login and the
 * room id, chooses the standard or the private-area join URL by the current theme, and records the
 * room id for getRoomId. The base class feeds every frame to parseMessage, which reads the frame's
 * type and then parses the whole frame as that type's message class. Types with no case give null.
 * createHeartBeatMessage and getTag give the base class this socket's heartbeat and label.
 */
package qsbk.app.werewolf.utils;

import java.util.HashMap;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.model.AssignRoleMessage;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.BlackMarketeerGiftMessage;
import qsbk.app.werewolf.model.BlackMarketeerSkillMessage;
import qsbk.app.werewolf.model.BlackMarketeerVoteMessage;
import qsbk.app.werewolf.model.CommentMessage;
import qsbk.app.werewolf.model.CommentMsg;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.CupsMessage;
import qsbk.app.werewolf.model.DayDeadMessage;
import qsbk.app.werewolf.model.DayMessage;
import qsbk.app.werewolf.model.DayVoteMessage;
import qsbk.app.werewolf.model.DeadMessage;
import qsbk.app.werewolf.model.DoctorSaveMessage;
import qsbk.app.werewolf.model.DoctorSaveMultiMessage;
import qsbk.app.werewolf.model.EnterMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.ExitMessage;
import qsbk.app.werewolf.model.GameOverMessage;
import qsbk.app.werewolf.model.GameStartMessage;
import qsbk.app.werewolf.model.GunKillMessage;
import qsbk.app.werewolf.model.HeartBeatMsg;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.Message;
import qsbk.app.werewolf.model.MyDeathMessage;
import qsbk.app.werewolf.model.NightMessage;
import qsbk.app.werewolf.model.OfflinePunishMessage;
import qsbk.app.werewolf.model.OntimeToRunForSheriffMessage;
import qsbk.app.werewolf.model.PrivateRoomEnterMessage;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.PrivateRoomVersionMessage;
import qsbk.app.werewolf.model.ReviewMessage;
import qsbk.app.werewolf.model.ReviewMultiMessage;
import qsbk.app.werewolf.model.ReviewNewMessage;
import qsbk.app.werewolf.model.ReviewSingleMessage;
import qsbk.app.werewolf.model.RunForSheriffResultMessage;
import qsbk.app.werewolf.model.RunForSheriffVoteMessage;
import qsbk.app.werewolf.model.RunForSheriffVoteResultMessage;
import qsbk.app.werewolf.model.SeerCheckResultMessage;
import qsbk.app.werewolf.model.SheriffDecideSpeakingOrderMessage;
import qsbk.app.werewolf.model.ShowRoleMessage;
import qsbk.app.werewolf.model.SpeakingMessage;
import qsbk.app.werewolf.model.StreamAddressMessage;
import qsbk.app.werewolf.model.VoteMessage;
import qsbk.app.werewolf.model.VoteResultMessage;
import qsbk.app.werewolf.model.WatcherCountMessage;

/**
 * Single websocket client for the werewolf room. getInstance is synchronized, so concurrent first
 * calls still build only one instance.
 */
public class RoomWebSocket extends qsbk.app.core.utils.websocket.BaseWebSocket {
	/**
	 * Created lazily inside the synchronized getInstance.
	 */
	private static RoomWebSocket mInstance;

	public static synchronized RoomWebSocket getInstance() {
		if (mInstance == null)
			mInstance = new RoomWebSocket();
		return mInstance;
	}

	/**
	 * Written only in connect, after both checks have passed.
	 */
	private int mRoomId;

	private RoomWebSocket() {

	}

	/**
	 * The queues are emptied before the login and roomId checks, so even a rejected call drops
	 * pending sends while disconnected. Connected calls keep them.
	 */
	public void connect(int roomId) {
		if (!isConnected()) {
			mSendQueue.clear();
			mSendedQueue.clear();
		}
		// Returns without connecting when isLogin() is false or roomId is zero or negative.
		// mRoomId then keeps its previous value.
		if (!UserManager.getInstance().isLogin() || roomId <= 0)
			return;
		this.mRoomId = roomId;
		// Standard rooms join through BASE_JOIN_URL. The format string takes the room id as its
		// only argument.
		String url = String.format(ApiPaths.BASE_JOIN_URL, roomId);
		// Private-area themes join through the personal URL. Both formats are filled with roomId.
		if (GameUtils.isPrivateArea(ThemeResources.getTheme())) {
			url = String.format(ApiPaths.BASE_PERSONAL_JOIN_URL, roomId);
		}
		// Sent with the login credentials, plus the room id that MatchWebSocket does not send.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(UserManager.getInstance().getUserId()));
		params.put("token", UserManager.getInstance().getToken());
		params.put("room_id", String.valueOf(roomId));

		// Same conversion as MatchWebSocket.connect, applied to the chosen join URL.
		super.connect(NetRequest.convertParams(url, params, 0, "wolverine"));
	}

	@Override
	protected Object parseMessage(byte[] msg) {
		// Stays null unless a case below assigns it, and that null is what the method returns for
		// unlisted types.
		BaseMessage tMsg = null;
		// The payload is read twice: once as BaseMessage only to get type, then again as the
		// concrete class. So type must be readable from every message.
		BaseMessage baseMsg = mObjectMapper.readValue(msg, BaseMessage.class);
		// pick the concrete message class from the type code
		switch (baseMsg.type) {
		case 1:
			// Codes 1 and 2 are room entry and exit. The private-room entry event, code 96, has
			// its own class.
			tMsg = mObjectMapper.readValue(msg, EnterMessage.class);
			break;
		case 2:
			tMsg = mObjectMapper.readValue(msg, ExitMessage.class);
			break;
		case 5:
			tMsg = mObjectMapper.readValue(msg, AssignRoleMessage.class);
			break;
		case 6:
			tMsg = mObjectMapper.readValue(msg, NightMessage.class);
			break;
		case 7:
			// Code 65 also parses as DayMessage.
			tMsg = mObjectMapper.readValue(msg, DayMessage.class);
			break;
		case 14:
			// Code 24 also parses as SpeakingMessage.
			tMsg = mObjectMapper.readValue(msg, SpeakingMessage.class);
			break;
		case 16:
			tMsg = mObjectMapper.readValue(msg,
					SeerCheckResultMessage.class);
			break;
		// Codes 17 and 93 share DoctorSaveMessage. The class alone does not tell which event
		// arrived; type still does.
		case 17:
		case 93:
			tMsg = mObjectMapper.readValue(msg, DoctorSaveMessage.class);
			break;
		case 18:
			tMsg = mObjectMapper.readValue(msg, CountDownMessage.class);
			break;
		case 19:
			// Codes 19, 23, 37 and 63 all parse as VoteMessage. Code 25 uses DayVoteMessage, and
			// the sheriff votes, 57 and 59, use their own classes.
			tMsg = mObjectMapper.readValue(msg, VoteMessage.class);
			break;
		// All of these parse as CountDownMessage, as do 18, 32, 35, 53, 55, 61, 62, 92 and 109.
		case 20:
		case 21:
		case 22:
		case 29:
		case 69:
		case 80:
		case 81:
		case 83:
			tMsg = mObjectMapper.readValue(msg, CountDownMessage.class);
			break;
		case 23:
			tMsg = mObjectMapper.readValue(msg, VoteMessage.class);
			break;
		case 24:
			tMsg = mObjectMapper.readValue(msg, SpeakingMessage.class);
			break;
		case 25:
			tMsg = mObjectMapper.readValue(msg, DayVoteMessage.class);
			break;
		case 27:
			tMsg = mObjectMapper.readValue(msg, VoteResultMessage.class);
			break;
		case 28:
			tMsg = mObjectMapper.readValue(msg, GameOverMessage.class);
			break;
		case 30:
			tMsg = mObjectMapper.readValue(msg, GameStartMessage.class);
			break;
		case 32:
			tMsg = mObjectMapper.readValue(msg, CountDownMessage.class);
			break;
		// Codes 34, 45, 46, 47 and 72 parse as plain Message. That class must extend BaseMessage
		// to be assigned to tMsg.
		case 34:
			tMsg = mObjectMapper.readValue(msg, Message.class);
			break;
		case 35:
			tMsg = mObjectMapper.readValue(msg, CountDownMessage.class);
			break;
		case 37:
			tMsg = mObjectMapper.readValue(msg, VoteMessage.class);
			break;
		case 38:
			tMsg = mObjectMapper.readValue(msg, StreamAddressMessage.class);
			break;
		case 40:
			// Review events use four classes: 40 ReviewMessage, 74 ReviewSingleMessage, 75
			// ReviewMultiMessage and 91 ReviewNewMessage.
			tMsg = mObjectMapper.readValue(msg, ReviewMessage.class);
			break;
		case 42:
			tMsg = mObjectMapper.readValue(msg, MyDeathMessage.class);
			break;
		case 45:
			tMsg = mObjectMapper.readValue(msg, Message.class);
			break;
		case 46:
			tMsg = mObjectMapper.readValue(msg, Message.class);
			break;
		case 47:
			tMsg = mObjectMapper.readValue(msg, Message.class);
			break;
		case 50:
			// Code 50 uses CommentMessage while code 106 uses the separate CommentMsg class. A
			// handler written for one does not receive the other.
			tMsg = mObjectMapper.readValue(msg, CommentMessage.class);
			break;
		case 51:
			tMsg = mObjectMapper.readValue(msg,
					WatcherCountMessage.class);
			break;
		case 52:
			tMsg = mObjectMapper.readValue(msg, ImageRecoveryMessage.class);
			break;
		case 53:
		case 92:
			tMsg = mObjectMapper.readValue(msg, CountDownMessage.class);
			break;
		case 55:
			tMsg = mObjectMapper.readValue(msg, CountDownMessage.class);
			break;
		case 57:
			tMsg = mObjectMapper.readValue(msg,
					RunForSheriffVoteMessage.class);
			break;
		case 59:
			tMsg = mObjectMapper.readValue(msg,
					RunForSheriffVoteResultMessage.class);
			break;
		case 60:
			tMsg = mObjectMapper.readValue(msg,
					OntimeToRunForSheriffMessage.class);
			break;
		case 61:
			tMsg = mObjectMapper.readValue(msg, CountDownMessage.class);
			break;
		case 62:
			tMsg = mObjectMapper.readValue(msg, CountDownMessage.class);
			break;
		case 63:
			tMsg = mObjectMapper.readValue(msg, VoteMessage.class);
			break;
		case 65:
			tMsg = mObjectMapper.readValue(msg, DayMessage.class);
			break;
		case 66:
			tMsg = mObjectMapper.readValue(msg, DayDeadMessage.class);
			break;
		case 67:
			tMsg = mObjectMapper.readValue(msg,
					RunForSheriffResultMessage.class);
			break;
		case 70:
			tMsg = mObjectMapper
					.readValue(msg, SheriffDecideSpeakingOrderMessage.class);
			break;
		case 72:
			tMsg = mObjectMapper.readValue(msg, Message.class);
			break;
		case 74:
			tMsg = mObjectMapper.readValue(msg, ReviewSingleMessage.class);
			break;
		case 75:
			tMsg = mObjectMapper.readValue(msg, ReviewMultiMessage.class);
			break;
		case 76:
			tMsg = mObjectMapper.readValue(msg, ShowRoleMessage.class);
			break;
		case 77:
			tMsg = mObjectMapper.readValue(msg, DeadMessage.class);
			break;
		case 78:
			tMsg = mObjectMapper.readValue(msg, GunKillMessage.class);
			break;
		case 79:
			tMsg = mObjectMapper.readValue(msg, CupsMessage.class);
			break;
		case 82:
			// Code 82 has a multi variant class, apart from the DoctorSaveMessage used for 17 and
			// 93.
			tMsg = mObjectMapper.readValue(msg, DoctorSaveMultiMessage.class);
			break;
		case 84:
			tMsg = mObjectMapper.readValue(msg, BlackMarketeerVoteMessage.class);
			break;
		case 86:
		case 87:
			// Codes 84 to 90 are the black-marketeer events, split into vote (84), gift (86, 87)
			// and skill (88 to 90). Code 85 has no case, so it goes to default and gives null.
			tMsg = mObjectMapper.readValue(msg, BlackMarketeerGiftMessage.class);
			break;
		case 88:
		case 89:
		case 90:
			tMsg = mObjectMapper.readValue(msg, BlackMarketeerSkillMessage.class);
			break;
		case 91:
			tMsg = mObjectMapper.readValue(msg, ReviewNewMessage.class);
			break;
		case 94:
			tMsg = mObjectMapper.readValue(msg, OfflinePunishMessage.class);
			break;
		case 95:
			// Codes 95 to 104 use the private-room classes. Three of them also parse match-socket
			// codes: PrivateRoomInfoMessage (1015, 1024), PrivateRoomLeaveMessage (1016) and
			// PrivateRoomPrepareMessage (1020).
			tMsg = mObjectMapper.readValue(msg, PrivateRoomInfoMessage.class);
			break;
		case 96:
			tMsg = mObjectMapper.readValue(msg, PrivateRoomEnterMessage.class);
			break;
		case 97:
			tMsg = mObjectMapper.readValue(msg, PrivateRoomLeaveMessage.class);
			break;
		case 99:
		case 101:
			tMsg = mObjectMapper.readValue(msg, PrivateRoomPrepareMessage.class);
			break;
		case 104:
			tMsg = mObjectMapper.readValue(msg,
					PrivateRoomVersionMessage.class);
			break;
		case 106:
			tMsg = mObjectMapper.readValue(msg,
					CommentMsg.class);
			break;
		case 107:
			tMsg = mObjectMapper.readValue(msg,
					ErrorMessage.class);
			break;
		// Code 108 reuses RunForSheriffResultMessage, the same class as 67.
		case 108:
			tMsg = mObjectMapper.readValue(msg,
					RunForSheriffResultMessage.class);
			break;
		case 109:
			tMsg = mObjectMapper.readValue(msg,
					CountDownMessage.class);
			break;
		// Code 999 parses as ErrorMessage, like 107.
		case 999:
			tMsg = mObjectMapper.readValue(msg,
					ErrorMessage.class);
			break;
		// An unlisted type is only logged, and parseMessage returns null for it. A new server type
		// needs its own case here.
		default:
			qsbk.app.core.utils.LogUtils.d("websocket", "unprased message type " + baseMsg.type);
			break;
		}
		// Any case returns its own subclass instance, typed here as BaseMessage.
		return tMsg;
	}

	@Override
	protected Object createHeartBeatMessage() {
		// The plain heartbeat; MatchWebSocket uses createLogical instead.
		return HeartBeatMsg.create();
	}

	/**
	 * Room id of the last connect call that passed the checks. It is 0 until one does.
	 */
	public int getRoomId() {
		return mRoomId;
	}

	@Override
	protected String getTag() {
		// The tag given to the base class, distinct from the match socket's "match".
		return "werewolf";
	}


}
