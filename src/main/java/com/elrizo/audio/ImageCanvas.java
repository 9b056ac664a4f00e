/*
 * Full-screen canvas that paints one image centred on a white background. create always replaces
 * the shared instance with a new one. The image is kept in a static field, so the most recent
 * create call decides what every instance paints.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCanvas extends Canvas {

	public static ImageCanvas instance;

	private static Image image = null;

	private ImageCanvas(Image _image) {
		image = _image;
		this.setFullScreenMode(true);
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, w, h);
		g.setGrayScale(0);
		int ih = image.getHeight();
		int iw = image.getWidth();
		g.drawImage(image, (w - iw) / 2, (h - ih) / 2, Graphics.LEFT
				| Graphics.TOP);
	}

	public static Canvas create(Image _image) {

		if (instance != null) {
			instance = null;
		}
		instance = new ImageCanvas(_image);
		return instance;
	}
}
