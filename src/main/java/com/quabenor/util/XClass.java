/*
 * Base for screens driven by XCanvas, whose hooks are empty until overridden. The canvas and
 * Graphics are static and shared by all screens, and every constructor replaces canvas.
 */
package com.quabenor.util;

import javax.microedition.lcdui.Graphics;

public class XClass {
	protected static XCanvas canvas;
	public static Graphics g;

	public XClass(XCanvas xc) {
		System.out.println("Xclass konstruktor: "
				+ Runtime.getRuntime().freeMemory());
		canvas = xc;
	}

	public void tick() {
	}

	public void tickAfter() {
	}

	public void pai_m() {
	}

	protected void keyPress_m(int keyCode, int gameAction) {
	}

	protected void keyReleas_m(int keyCode, int gameAction) {
	}

	protected void keyRepeat_m(int gameAction) {

	}

	protected void show() {
	};

	protected void hide() {
	};

	public void loadProgress(int max, int pos) {

	};
}
