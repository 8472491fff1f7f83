/*
 * Keeps the signed-in account in memory and mirrors each setter into preferences, so the
 * constructor can restore user, token, balance, level, certificate and IM signature on the next
 * start. isLogin needs both a non-empty token and a positive user id. clearAccount resets
 * everything, and logout also signs out of the IM SDK and the room socket.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.model.WUser;

/**
 * 记录登录信息
 */
public class UserManager {

	private User mUser;

	private String token;

	private long balance; // 余额

    private long certificate;

	private int level; // 用户当前等级

	private boolean isInGame;

	private String userSig;// 即时通信授权

	private UserManager() {
		mUser = parseDataToUser();
		token = PreferenceUtils.instance().getString("token", "");
		// -1 marks a balance that was never stored. getBalance reports it, and any other
		// non-positive value, as 0.
		balance = PreferenceUtils.instance().getLong("balance", -1);
		// Level defaults to 1, and getLevel also maps 0 or a negative value to 1.
		level = PreferenceUtils.instance().getInt("level", 1);
        certificate = PreferenceUtils.instance().getLong("certificate", -1);
        userSig = PreferenceUtils.instance().getString("userSig", "");
	}

	private User parseDataToUser() {
		WUser user = null;
		String userStr = PreferenceUtils.instance().getString("user", null);
		if (!TextUtils.isEmpty(userStr)) {
			user = CoreUtils.fromJson(userStr, WUser.class);
		}
		return user;
	}

	private static UserManager mInstance;

	/**
	 * Created lazily on the first call, which therefore pays for reading all values from
	 * preferences.
	 */
	public static UserManager getInstance() {
		if (null == mInstance) {
			mInstance = new UserManager();
		}
		return mInstance;
	}

	public User getUser() {
		if (mUser == null) {
			mUser = parseDataToUser();
		}
		return mUser;
	}

	public int getLevel() {
		return level > 0 ? level : 1;
	}

	public void setLevel(int level) {
		this.level = level;
		PreferenceUtils.instance().putInt("level", level);
	}

	public void setInGame(boolean isInGame) {
		this.isInGame = isInGame;
	}

	public boolean isInGame() {
		return isInGame;
	}

	public long getBalance() {
		return balance > 0 ? balance : 0L;
	}

    public void setBalance(long balance) {
		this.balance = balance;
		PreferenceUtils.instance().putLong("balance", balance);
	}

    public long getCertificate() {
        return certificate > 0 ? certificate : 0L;
    }

    public void setCertificate(long certificate) {
        this.certificate = certificate;
        PreferenceUtils.instance().putLong("certificate", certificate);
    }

	public long getUserId() {
		// Reads mUser directly without reloading from preferences, so it is 0 when no user was
		// stored or set.
		return mUser != null ? mUser.getOriginId() : 0;
	}

	public void setUser(User user) {
		// The previous object gets the new ids copied in, so code still holding it sees them.
		// mUser is then replaced by the argument anyway.
		User origin = getUser();
		if(origin != null && user != null) {
			origin.id = user.id;
			origin.platform_id = user.platform_id;
			origin.origin = user.origin;
			origin.origin_id = user.origin_id;
		}

		this.mUser = user;
		// A null user stores a null string under the user key.
		String json = mUser != null ? CoreUtils.toJson(mUser) : null;
		PreferenceUtils.instance().putString("user", json);
	}

	public boolean isLogin() {
		return !TextUtils.isEmpty(token) && getUserId() > 0;
	}

	public void setToken(String token) {
		this.token = token;
		PreferenceUtils.instance().putString("token", token);
	}

	public String getToken() {
		return token;
	}

	public void clearAccount() {
		LogUtils.d("push", "clear account and push data");
		setUser(null);
		setToken(null);
		setBalance(0L);
		// Level 0 is stored, but getLevel still reports 1.
		setLevel(0);
		setUserSig(null);
		setCertificate(0L);
		// The user and token keys are removed after the setters wrote them as null.
		PreferenceUtils.instance().removeKey("user");
		PreferenceUtils.instance().removeKey("token");
		PreferenceUtils.instance().putString("pushUserBind", "");
	}

	public void logout() {
		clearAccount();
		// Sign-out runs asynchronously and its outcome is only logged. The socket disconnect below
		// does not wait for it.
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int i, String s) {
				LogUtils.d("timsdk", "logout error. code:"+i+", msg:"+s);
			}

			@Override
			public void onSuccess() {
				LogUtils.d("timsdk", "logout succ");
			}
		});
		RoomWebSocket.getInstance().disconnect();
	}

	public void setUserSig(String userSig) {
		this.userSig = userSig;
		PreferenceUtils.instance().putString("userSig", userSig);
	}

	public String getUserSig() {
		return userSig;
	}
}
