package com.quabenor.util;

import javax.microedition.lcdui.Image;

/**
 * Loads an Im from a resource. CLIP_W and CLIP_H hold the screen size, set by XCanvas.
 */
public class ImLoader {
	public static int CLIP_W, CLIP_H;

	public static Im load(String name) {
		try {
			return new Im(Image.createImage(name));
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
