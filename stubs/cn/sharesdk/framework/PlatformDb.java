// Stand-in for the ShareSDK sign-in and share service: the signed-in account of a platform
// ("" when signed out).
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId = "";
	private String userName = "";

	void set(String userId, String userName) {
		this.userId = userId == null ? "" : userId;
		this.userName = userName == null ? "" : userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
