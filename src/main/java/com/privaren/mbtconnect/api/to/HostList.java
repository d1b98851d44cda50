/*
 * Holds the answer of the hosts call, which Jackson fills field by field. MainFrame reads it once
 * it is stored in MConnect.
 */
package com.privaren.mbtconnect.api.to;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * The hosts a user may reach
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class HostList {

	private boolean authenticationSuccessful;
	// the URL the server was reached at
	private String serverURL;
	/**
	 * Starts as an empty list, so an answer without a hosts field still gives getHosts a list to
	 * loop over.
	 */
	private List<Host> hosts = new ArrayList<>();

	public boolean isAuthenticationSuccessful() { return authenticationSuccessful; }
	public void setAuthenticationSuccessful(boolean authenticationSuccessful) { this.authenticationSuccessful = authenticationSuccessful; }
	public String getServerURL() { return serverURL; }
	public List<Host> getHosts() { return hosts; }

}
