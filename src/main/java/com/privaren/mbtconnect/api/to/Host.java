/*
 * Holds one host as read from the server's JSON, with Jackson filling the private fields directly
 * since there are no setters. MainFrame shows the name, location and group, filters on the last
 * two, and connects by address with rdpPort or vncPort.
 */
package com.privaren.mbtconnect.api.to;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * A remote host and the ports it is reached on
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Host {

	private String hostID;
	private String name;
	private String address;
	/**
	 * Ports are ints, so a host whose JSON lacks a port reads as 0.
	 */
	private int rdpPort;
	private int vncPort;
	private String location;
	private String group;

	public String getHostID() { return hostID; }
	public String getName() { return name; }
	public String getAddress() { return address; }
	public int getRdpPort() { return rdpPort; }
	public int getVncPort() { return vncPort; }
	public String getLocation() { return location; }
	public String getGroup() { return group; }

}
