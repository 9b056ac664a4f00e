/*
 * Full-screen "Receiving ..." screen with an orange fill, an optional centred background image,
 * three white horizontal lines at and just above mid-height, a centred logo, and a caption in the
 * lower quarter. getInstance lazily creates one shared instance. Both images are fetched again
 * from AirChordPlayer on every paint.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReceivingCanvas extends Canvas{
	public static ReceivingCanvas instance;

	private static Image icon = null;
	private static Image cover = null;

	public ReceivingCanvas() {
		this.setFullScreenMode(true);
	}

	public void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();

		g.setColor(255, 128, 0);
		g.fillRect(0, 0, w, h);
		cover = AirChordPlayer.getBackgroundImage();
		if(cover != null)
			g.drawImage(cover, w/2, h/2, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(255, 255, 255);
		g.drawLine(0, h/2, w, h/2);
		g.drawLine(0, h/2 - 5, w, h/2 - 5);
		g.drawLine(0, h/2 - 10, w, h/2 - 10);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
		Font.SIZE_SMALL));
		icon = AirChordPlayer.getLogoImage();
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
		// The logo falls back to a bundled resource, and its top is placed at (h - iconHeight) / 2
		// so that it is vertically centred. For example, h=320 with a 40-pixel icon gives y=140.
		g.drawImage(icon, w/2, (h-icon.getHeight())/2, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Receiving ...", w/2, h/2 + h/4, Graphics.TOP | Graphics.HCENTER);

	}

	public static Canvas getInstance() {
	
		if (instance == null) {
			instance = new ReceivingCanvas();
		}
		return instance;
	}

}
