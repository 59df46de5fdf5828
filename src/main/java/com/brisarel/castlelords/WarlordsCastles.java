package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WarlordsCastles extends MIDlet {

	static XCanvas xcanvas;
	static CLImageTracker imageTracker;

	LogoCanvas logo;
	private Display display;

	protected void startApp() {
		// After pauseApp the canvas and its screens are already there, and are only shown again.
		if (display == null) {
			display = Display.getDisplay(this);
			xcanvas = new XCanvas();
			imageTracker = new CLImageTracker();
			xcanvas.setActualClass(new LoadCanvas(xcanvas, this, display,
					imageTracker));
			display.setCurrent(xcanvas);
			xcanvas.init();
		} else {
			display.setCurrent(xcanvas);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		xcanvas.dispose();
		notifyDestroyed();
	}

	/**
	 * Called once the menu shows and the splash images are dropped. The game screen that would
	 * follow the menu is not in this source, so only the freed memory is collected.
	 */
	void initGameCanvas() {
		System.gc();
	}
}
