package com.elrizo.audio;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class HelpAlert {
	
	/**
	 * The private constructor keeps this a static helper with no instances.
	 */
	private HelpAlert()
	{
	}

	public static void show(Display display) {
		Alert aboutAlert = new Alert("SongWave Help Menu");

		aboutAlert.setTimeout(Alert.FOREVER);
		aboutAlert.setString("About SongWave " + "\n\n" + "Version J 2.0.0 " + "\n"
				+ "Build J dm2060 HR " + "\n\n" + "Email: support@songwave.example " + "\n"
				+ "Copyright (c) 2004-2007 SongWave Labs. " + "\n"
				+ "All rights reserved. " + "\n"
				+ "Use is subject to license terms. " + "\n\n" + "SongWave Help " + "\n\n"
				+ "JuiceUp Channels: Streams audio and video from the server "
				+ "and starts playing in a few seconds. " + "\n\n" + "My JuiceUp: This is a place "
				+ "where you can access your account. You can add audio/video channels to your JuiceUp "
				+ "account by going to www.songwave.example. "
				+ "Please save your User ID and password to access this feature. " + "\n\n");

		display.setCurrent(aboutAlert);
	}
}
