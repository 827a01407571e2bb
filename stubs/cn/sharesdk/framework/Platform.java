// Stand-in for the ShareSDK sign-in and share service: one social platform with its signed-in
// account. Results are reported synchronously to the PlatformActionListener.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 3;
	public static final int ACTION_FOLLOWING_USER = 4;
	public static final int ACTION_TIMELINE = 5;
	public static final int ACTION_USER_INFOR = 6;
	public static final int ACTION_SHARE = 7;

	/** Content for one share; the keys are the OnekeyShare field names ("text", "title", ...). */
	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public ShareParams() {
		}

		public ShareParams(Map<String, Object> params) {
			this.params.putAll(params);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public String getText() {
			return (String) params.get("text");
		}

		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(params);
		}
	}

	private final String name;
	final int id;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean ssoDisabled;
	/** Account that the next showUser signs in with (userId, userName); set by tests. */
	String[] pending;

	protected Platform(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId().length() > 0;
	}

	public void removeAccount() {
		db.set(null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only stored: nothing in this stub reads ssoDisabled, while ShareSDK then signs in through
	 * web authorization instead of the platform's client app.
	 */
	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	/** Reports the signed-in user's info; a signed-out platform reports a cancelled sign-in. */
	public void showUser(String account) {
		// ShareSDK would start the platform's authorization here; this stub only takes an account
		// queued by approveNextSignIn.
		if (!isValid() && pending != null) {
			db.set(pending[0], pending[1]);
			pending = null;
		}
		if (listener == null) {
			return;
		}
		if (isValid()) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", db.getUserId());
			res.put("nickname", db.getUserName());
			listener.onComplete(this, ACTION_USER_INFOR, res);
		} else {
			listener.onCancel(this, ACTION_AUTHORIZING);
		}
	}

	/** Records the share with ShareSDK and reports it complete. */
	public void share(ShareParams params) {
		ShareSDK.recordShare(this, params);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
