/*
 * Starts an RDP viewer on a new thread for each connect call, with arguments built from the
 * address, port and options; connect returns at once, and viewer exceptions are only printed.
 */
package com.privaren.mconnect.rdp;

import com.elusiva.rdp.Constants;
import com.elusiva.rdp.Rdesktop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RdpConnector {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public void connect(String address, int port, String options) {
				
		logger.info("JavaRdpConnector " + address + ":" + port);
		
		Constants.SystemExit = false;
		String params = address + ":" + port;
		if ( options != null ) {
			params += " " + options;
		}

		// Splits on single spaces, so options "-g 800x600" become two separate arguments.
		String[] args = ("-T MConnect " + params).split(" ");
		Runnable runnable = new RdpTask(args);
		Thread thread = new Thread(runnable);
		thread.start();
	}
    
    class RdpTask implements Runnable {
    	
    	String[] arguments;
    	
    	RdpTask(String[] arguments) {
    		this.arguments = arguments;
    	}
    	
		@Override
		public void run() {
			try {
				Rdesktop.main(arguments);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
    	
    }
	
}
