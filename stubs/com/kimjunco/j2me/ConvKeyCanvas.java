/*
 * Stand-in for the outside porting canvas that XCanvas extends. It hands paint to pai_m and the
 * key events to keyPress_m and keyReleas_m; repai_m repaints.
 */
package com.kimjunco.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ConvKeyCanvas extends Canvas {

	protected void paint(Graphics g) {
		pai_m(g);
	}

	protected void keyPressed(int keyCode) {
		keyPress_m(keyCode);
	}

	protected void keyReleased(int keyCode) {
		keyReleas_m(keyCode);
	}

	public void repai_m() {
		repaint();
	}

	public abstract void pai_m(Graphics g);

	protected abstract void keyPress_m(int keyCode);

	protected abstract void keyReleas_m(int keyCode);
}
