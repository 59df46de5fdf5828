package com.quabenor.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image that draws itself. Drawing stays inside the clip that the caller set.
 */
public class Im {
	private Image image;

	public Im(Image image) {
		this.image = image;
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}
}
