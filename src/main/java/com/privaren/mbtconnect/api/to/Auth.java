/*
 * Carries what the client posts to the server's auth type, auth status, MFA verify and password
 * reset calls. Field visibility is ANY, so Jackson writes every private field. That includes
 * clientVersion, email and text, which have only setters.
 */
package com.privaren.mbtconnect.api.to;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * What the client tells the server to authenticate a user
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Auth {

	private String userId;
	private String clientVersion;
	private String instanceGuid;
	private String mfaCode;
	/**
	 * Both flags default to false when never set, and they are sent as false in that case.
	 */
	private boolean email;
	private boolean text;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setClientVersion(String clientVersion) { this.clientVersion = clientVersion; }
	public String getInstanceGuid() { return instanceGuid; }
	public void setInstanceGuid(String instanceGuid) { this.instanceGuid = instanceGuid; }
	public String getMfaCode() { return mfaCode; }
	public void setMfaCode(String mfaCode) { this.mfaCode = mfaCode; }
	public void setEmail(boolean email) { this.email = email; }
	public void setText(boolean text) { this.text = text; }

}
