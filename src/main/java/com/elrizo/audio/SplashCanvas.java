/*
 * Startup splash screen with an orange fill, an optional centred background image, three white
 * lines ending at one quarter of the height, the icon centred on that quarter line, and two text
 * lines below the middle. The icon is loaded from a bundled resource by the first constructor that
 * finds it missing, and it is then held statically. getInstance creates one shared instance and
 * sets full-screen mode on each call.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas{
	public static SplashCanvas instance;

	private static Image icon = null;
	private static Image cover = null;

	public SplashCanvas() {
		if (icon == null)
		{
			try 
			{
				icon = Image.createImage("/icons/drums_001.png");

			} catch (Exception e) 
			{
				icon = null;
			}

		}
	}

	public void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();

		g.setColor(255, 128, 0 );
		g.fillRect(0, 0, w, h);
		cover = AirChordPlayer.getBackgroundImage();
		if(cover != null)
			g.drawImage(cover, w/2, h/2, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(255, 255, 255);
		g.drawLine(0, h/4, w, h/4);
		g.drawLine(0, h/4 - 5, w, h/4 - 5);
		g.drawLine(0, h/4 - 10, w, h/4 - 10);
		
		g.drawImage(icon, w/2, h/4, Graphics.VCENTER | Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
		Font.SIZE_MEDIUM));
		g.drawString("SongWave 2.0.0", w/2, h/2 + 35, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Copyright 2004-07", w/2, h/2 + 55, Graphics.TOP | Graphics.HCENTER);
	}

	public static Canvas getInstance() {
	
		if (instance == null) {
			instance = new SplashCanvas();
		}
		// Set full screen mode
		instance.setFullScreenMode(true);
		return instance;
	}
	
}
