package com.brisarel.castlelords;

import com.quabenor.util.Im;
import com.quabenor.util.ImLoader;

public class CLImageTracker {

	private Im logo1, logo2, intro, press5;
	/** The screen drawn behind the menu, and the cursor beside its selected item. */
	Im screen, cursor;

	// The splash images are loaded at once, since part 1 is drawn before any load call.
	public CLImageTracker() {
		logo1 = ImLoader.load("/logo1.png");
		logo2 = ImLoader.load("/logo2.png");
		intro = ImLoader.load("/intro.png");
		press5 = ImLoader.load("/press5.png");
	}

	public Im getLogoImage(int n) {
		return n == 1 ? logo1 : logo2;
	}

	public Im getIntroImage() {
		return intro;
	}

	public Im getPress5() {
		return press5;
	}

	public void loadScreens() {
		screen = ImLoader.load("/screen.png");
	}

	public void loadThings() {
		cursor = ImLoader.load("/cursor.png");
	}

	public void resetSplashImages() {
		logo1 = logo2 = intro = press5 = null;
	}
}
