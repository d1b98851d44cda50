/*
 * Stand-in for the properJavaRDP (Elusiva) RDP client's constants.
 */
package com.elusiva.rdp;

public class Constants {

	/** whether closing the session window ends the JVM */
	public static boolean SystemExit = true;

}
