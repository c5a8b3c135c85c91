/*
 * Serializable bean holding a signed-in user's account details and tokens, with one getter and one
 * setter per field and no checks on the values.
 */
package com.dorbetor.intecom.vtc.common;

import java.io.Serializable;

/**
 * Every field, tokens included, is written by default Java serialization.
 */
public class UserModel implements Serializable{
	private String accessToken;
	private String accountId;
	private String accountName;
	private String avatarUrl;
	/**
	 * Kept apart from accessToken; no method here copies one into the other.
	 */
	private String billingAccessToken;
	private String email;
	/**
	 * Kept as text; nothing here parses it or checks its format.
	 */
	private String expiration;
	private String gameVersion;
	private String mobile;
	private int userStatus;
	/**
	 * Starts at 0 until a balance is set; userStatus is also 0 by the int default.
	 */
	private int vcoinBalance = 0;
	
	public String getAccessToken() {
		return this.accessToken;
	}
	
	public String getAccountId() {
		return this.accountId;
	}
	
	public String getAccountName() {
		return this.accountName;
	}
	
	public String getAvatarUrl() {
		return this.avatarUrl;
	}
	
	public String getBillingAccessToken() {
		return billingAccessToken;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public String getExpiration() {
		return this.expiration;
	}
	
	public String getGameVersion() {
		return this.gameVersion;
	}

	public String getMobile() {
		return mobile;
	}

	public int getUserStatus() {
		return userStatus;
	}
	
	public int getVcoinBalance() {
		return this.vcoinBalance;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setBillingAccessToken(String billingAccessToken) {
		this.billingAccessToken = billingAccessToken;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}
	
	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public void setMobile(String mobile) {this.mobile = mobile;}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
	
	public void setVcoinBalance(int vcoinBalance) {
		this.vcoinBalance = vcoinBalance;
	}
}
