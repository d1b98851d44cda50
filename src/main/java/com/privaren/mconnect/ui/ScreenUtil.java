package com.privaren.mconnect.ui;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.ImageIcon;

/**
 * Screen helpers for the program's windows
 */
public class ScreenUtil {

	public static GraphicsConfiguration getDefaultScreen() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	}

	/**
	 * Give a window the program's icon
	 */
	public static void decorate(Window window) {
		window.setIconImage(new ImageIcon(ScreenUtil.class.getResource("/com/privaren/mconnect/view/MicroTechLogo.png")).getImage());
	}

}
