/*
 * Holds the answer of the user call, which Jackson reads straight into the private fields. The
 * client's mapper ignores unknown properties. Only userId and passwordExpired have setters, so the
 * other values come from the server's JSON alone.
 */
package com.privaren.mbtconnect.api.to;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * A user as the server knows it, and whether the password was right
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class MCUser {

	private String userId;
	private String token;
	private String email;
	private String phone;
	private boolean mfa;
	private boolean admin;
	private boolean passwordExpired;
	/**
	 * Defaults to false, so an answer lacking this field reads as a failed login.
	 */
	private boolean authenticationSuccessful;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getToken() { return token; }
	public String getEmail() { return email; }
	public String getPhone() { return phone; }
	public boolean isMfa() { return mfa; }
	public boolean isAdmin() { return admin; }
	public boolean isPasswordExpired() { return passwordExpired; }
	public void setPasswordExpired(boolean passwordExpired) { this.passwordExpired = passwordExpired; }
	public boolean isAuthenticationSuccessful() { return authenticationSuccessful; }

}
