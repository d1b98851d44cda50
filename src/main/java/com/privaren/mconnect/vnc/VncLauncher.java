/*
 * Runs the VNC viewer standalone with the given arguments as soon as an instance is constructed.
 */
package com.privaren.mconnect.vnc;

import com.privaren.mconnect.app.MainFrame;

import ultravnc.VncViewer;

public class VncLauncher extends VncViewer {

	public VncLauncher(String[] args) {
		
		MainFrame.getInstance().getBounds();
	    runStandalone(args);
	    
		System.out.println("after vnc start");
	}

}
