/*
 * Result of a login check: a success flag plus the platform user id, name and session token, along
 * with channel-side id, name and extension fields that have only setters.
 */
package com.zennolio.game.sdk.verify;

/**
 * 登录校验后的用户
 */
public class XxUser {

	/**
	 * Defaults to false, so a new XxUser stands for a failed login, and XXSDK.onAuthResult keeps
	 * only users that have this set.
	 */
	private boolean suc;
	private int userID;
	private String username;
	/**
	 * Holds the session id from the login reply, and XXOrderUtils sends it as sessionid.
	 */
	private String token;
	private String sdkUserID;
	private String sdkUsername;
	private String extension;

	public boolean isSuc() {
		return suc;
	}

	public void setSuc(boolean suc) {
		this.suc = suc;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public void setSdkUsername(String sdkUsername) {
		this.sdkUsername = sdkUsername;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
