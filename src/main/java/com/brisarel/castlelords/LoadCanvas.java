/*
 * Drives a three-stage loading screen. Each stage first wipes its splash image in over the
 * previous one, then on the next tick repaints it synchronously and runs a blocking load step
 * padded to a minimum duration. After the third stage a prompt image blinks until FIRE hands
 * control to the logo menu. The tick method advances the mode, pai_m draws according to it, and
 * keyPress_m only reacts in the blinking mode.
 */
package com.brisarel.castlelords;

import com.quabenor.util.Im;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class LoadCanvas extends XClass {

	private WarlordsCastles main;
	private Display display;

	private CLImageTracker tracker;

	static final byte MOD_STATIC_DRAW = 0;
	static final byte MOD_ANIM_DRAW = 1;
	static final byte MOD_BLINKING = 2;

	byte mode = MOD_ANIM_DRAW;

	byte part = 1;

	Im[] images;

	static final int anims = 30;
	public static final int TIMEOUT = 50;
	long start;
	int anim_width;
	int cur_anim_width;

	int blinkTime;
	static final int BLINK_TIME = 400;

	public LoadCanvas(XCanvas canvas, WarlordsCastles main, Display display,
			CLImageTracker tracker) {
		super(canvas);

		this.main = main;
		this.display = display;
		this.tracker = tracker;

		mode = MOD_ANIM_DRAW;

		// Number of wipe steps: with a screen width of 240 this is 8, so the wipe takes 8 ticks,
		// each widening every strip by one pixel.
		anim_width = XCanvas.WIDTH / anims;
		cur_anim_width = 0;

		part = 1;
	}

	@Override
	public void tick() {
		switch (mode) {
		case MOD_STATIC_DRAW:
			if (part <= 3) {
				// The static frame is painted and flushed before loadPart blocks the loop thread,
				// so the finished image stays on screen during the load.
				XClass.canvas.repai_m();
				XClass.canvas.serviceRepaints();

				loadPart(part);
				if (part < 3) {
					mode = MOD_ANIM_DRAW;
					anim_width = XCanvas.WIDTH / anims;
					cur_anim_width = 0;
					part++;
				} else {
					mode = MOD_BLINKING;
					blinkTime = BLINK_TIME;
					blink = true;
				}
			}
			break;
		case MOD_ANIM_DRAW:
			cur_anim_width++;
			if (cur_anim_width == anim_width) {
				mode = MOD_STATIC_DRAW;
			}
			break;
		case MOD_BLINKING:
			// With BLINK_TIME 400 and the default DT of 50, the prompt toggles every 8 ticks.
			blinkTime -= XCanvas.DT;
			if (blinkTime <= 0) {
				blinkTime = BLINK_TIME;
				blink = !blink;
			}
		}
	}

	void loadPart(int idx) {
		switch (idx) {
		case 1:
			startWaiting();
			WarlordsCastles.imageTracker.loadScreens();
			waiting(1500);
			break;
		case 2:
			startWaiting();
			WarlordsCastles.imageTracker.loadThings();
			waiting(1000);
			break;
		case 3:
			startWaiting();
			CLLocales.getInstance("english");

			Spell.DESCRIPTIONS = CLLocales.SPELL_DESCRIPTIONS;
			LogoCanvas.initSettings();
			main.logo = new LogoCanvas(WarlordsCastles.xcanvas, main, display,
					WarlordsCastles.imageTracker);
			if (LogoCanvas.getSoundSetting() == 1) {
				main.logo.playMusic();
			}

			waiting(50);
			break;
		}
	}

	void startMenu() {
		main.logo.initMenu();
		XClass.canvas.setActualClass(main.logo);
		images = null;
		WarlordsCastles.imageTracker.resetSplashImages();
		main.initGameCanvas();
	}

	public void startWaiting() {
		start = System.currentTimeMillis();
	}

	public void waiting(long millis) {
		// Sleeps only for what remains of the minimum: if the load since startWaiting took 400 ms,
		// waiting(1500) sleeps 1100 ms, and a load longer than the minimum causes no sleep.
		long waittime = millis - (System.currentTimeMillis() - start);
		if (waittime > 0) {
			try {
				Thread.sleep(waittime);
			} catch (Exception ex) {
			}
			;
		}
	}

	boolean blink = true;

	public void pai_m() {
		// Slot 0 stays null so the first stage wipes over a black fill.
		Im[] ims = new Im[4];
		ims[1] = tracker.getLogoImage(1);
		ims[2] = tracker.getLogoImage(2);
		ims[3] = tracker.getIntroImage();
		images = ims;
		switch (mode) {
		case MOD_STATIC_DRAW:
			images[part].draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
			break;
		case MOD_ANIM_DRAW:
			if (images[part - 1] != null)
				images[part - 1].draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
			else {
				g.setColor(0x000000);
				g.fillRect(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
			}
			int x = 0;
			// Draws the new image through strips that start every anim_width pixels and are
			// cur_anim_width wide, so it opens like blinds.
			for (x = 0; x < XCanvas.WIDTH; x += anim_width) {
				g.setClip(x, 0, cur_anim_width, XCanvas.HEIGHT);
				images[part].draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
			}
			g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
			break;
		case MOD_BLINKING:
			images[part].draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
			if (blink)
				tracker.getPress5().draw(g,
						34, 213, Graphics.LEFT | Graphics.TOP);
		}
	}

	protected void keyPress_m(int keyCode, int gameAction) {
		switch (mode) {
		case MOD_BLINKING:
			if (gameAction == XCanvas.FIRE) {
				startMenu();
			}
			break;
		}
	}
}
