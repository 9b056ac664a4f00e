/*
 * Paints a static waiting screen while something is being located. The screen shows an orange
 * fill, an optional background image, three white rules just above the centre, a drum icon and a
 * caption. It has no commands and keeps no state beyond the two cached images, which are refreshed
 * on each paint.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LocatingCanvas extends Canvas 
{
	// Singleton instance
	public static LocatingCanvas instance;

	private static Image drumIcon         = null;
	private static Image artImage         = null;
	
	public LocatingCanvas() 
	{
		super();

		// Set the full screen mode
		setFullScreenMode(true);
	}

	
	public final void paint(Graphics page) 
	{
		// co-ordinates
		int width = getWidth();
		int height = getHeight();

		// Fill the background
		page.setColor(255, 128, 0);
		page.fillRect(0, 0, width, height);

		// Fill the text with white
		page.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		artImage = AirChordPlayer.getBackgroundImage();
		
		if(artImage != null)
			page.drawImage(artImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);

		page.setColor(255, 255, 255);
		page.drawLine(0, height / 2, width, height / 2);
		page.drawLine(0, (height / 2) - 5, width, (height / 2) - 5);
		page.drawLine(0, (height / 2) - 10, width, (height / 2) - 10);
		
		// The player's logo is preferred; the bundled drum icon resource is loaded only when no
		// logo is available.
		drumIcon = AirChordPlayer.getLogoImage();
		
		if (drumIcon == null)
		{
			try {
				drumIcon = Image.createImage("/icons/drums_001.png");
			} catch (Exception e) {
				drumIcon = null;
			}
		}			
		
		// A top anchor at (height minus icon height) / 2 centres the icon vertically; a 40-pixel
		// icon on a 320-pixel screen starts at y 140.
		page.drawImage(drumIcon, width  / 2, (height - drumIcon.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		// The caption sits at three quarters of the height, below the icon and rules.
		page.drawString("Locating ...", width / 2, ((height / 2) + (height / 4)), Graphics.TOP | Graphics.HCENTER);
	}
	
	
	public static Canvas getInstance() {
		if (instance == null)
			instance = new LocatingCanvas();
		
		return instance;
	}

}
