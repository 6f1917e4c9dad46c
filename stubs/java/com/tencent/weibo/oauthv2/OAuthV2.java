// Stand-in for Tencent weibo's OAuthV2: the outcome of a sign-in, which succeeds only for an account a test has set.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The signed-in account (status 0); set by tests. */
	public static OAuthV2 account;

	private int status = 2;
	private String openid;
	private String accessToken;
	private String expiresIn;

	/** A sign-in that did not complete (status 2). */
	public OAuthV2() {
	}

	/** A completed sign-in, expiresIn in seconds. */
	public OAuthV2(String openid, String accessToken, String expiresIn) {
		this.status = 0;
		this.openid = openid;
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	/** What a sign-in answers: the test's account, or a cancelled sign-in. */
	public static OAuthV2 authorize() {
		return account != null ? account : new OAuthV2();
	}

	/** 0 once signed in. */
	public int getStatus() {
		return status;
	}

	public String getOpenid() {
		return openid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
