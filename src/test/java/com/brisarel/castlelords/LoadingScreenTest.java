/*
 * Drives the game's loading canvas under the emulator from a wiped record store, and checks what
 * it shows and what it leaves behind. Both tests share one started MIDlet and run in name order.
 * The first watches the parts reveal in strips until the canvas reaches its blinking mode. The
 * second starts from that mode, times the blinking, and checks that only the fire key leaves for
 * the logo canvas, which releases the loading images.
 */
package com.brisarel.castlelords;

import static midlettest.Emulator.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Name order matters: b_ relies on a_ having waited until the canvas blinks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadingScreenTest {
	/**
	 * Compared with pixel(), which masks off alpha, so these are plain 24-bit RGB values.
	 */
	static final int LOGO1 = 0x8B0000, LOGO2 = 0x00408B, INTRO = 0x206020,
			PRESS5 = 0xFFD700, SCREEN = 0x302010;

	/**
	 * Captured once in startMIDlet; both tests read its mode.
	 */
	static LoadCanvas load;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		// Wiping first makes this a first launch, so the sound setting checked below is the value
		// with nothing saved.
		wipe();
		start(WarlordsCastles.class.getName());
		load = (LoadCanvas) WarlordsCastles.xcanvas.getActualClass();
	}

	@Test
	public void a_partsRevealInStripsAndLoad() throws Exception {
		// A pixel at a strip's left edge and one at its right edge: while a part widens its
		// strips, the first shows the new picture and the second still the one beneath.
		Set<String> seen = new HashSet<String>();
		// Each poll adds a left/right pair, and the set keeps only distinct pairs, so the asserts
		// ask only whether a pair was ever on screen before blinking began, within 10000 ms.
		await(() -> {
			seen.add(Integer.toHexString(pixel(0, 160)) + "/"
					+ Integer.toHexString(pixel(7, 160)));
			return load.mode == LoadCanvas.MOD_BLINKING;
		}, 10000);
		// "/0" means the left edge already shows LOGO1 while the right edge is still black.
		assertTrue(seen.toString(), seen.contains(Integer.toHexString(LOGO1) + "/0"));
		assertTrue(seen.toString(), seen.contains(Integer.toHexString(LOGO2)
				+ "/" + Integer.toHexString(LOGO1)));
		assertTrue(seen.toString(), seen.contains(Integer.toHexString(INTRO)
				+ "/" + Integer.toHexString(LOGO2)));
		assertNotNull(WarlordsCastles.imageTracker.screen);
		assertNotNull(WarlordsCastles.imageTracker.cursor);
		assertEquals(4, Spell.DESCRIPTIONS.length);
		assertEquals(1, LogoCanvas.getSoundSetting());
		WarlordsCastles main = (WarlordsCastles) MIDletBridge.getCurrentMIDlet();
		assertEquals(Player.STARTED, main.logo.music.getState());
	}

	@Test
	public void b_press5BlinksAndOnlyFireOpensTheMenu() throws Exception {
		List<Long> changes = new ArrayList<Long>();
		// Starts from the current state of the "press 5" pixel, so only real changes are timed.
		boolean shown = pixel(40, 220) == PRESS5;
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			if ((pixel(40, 220) == PRESS5) != shown) {
				shown = !shown;
				changes.add(System.currentTimeMillis());
			}
			Thread.sleep(10);
		}
		// Two changes give one interval, which must fall between 300 and 550 ms; for example,
		// changes at 1000 and 1420 give 420.
		assertTrue(changes.toString(), changes.size() >= 2);
		long gap = changes.get(1) - changes.get(0);
		assertTrue("" + gap, gap > 300 && gap < 550);

		// Keys that are not fire (up, left, '1') must leave the loading canvas in place; only 53
		// moves on.
		press(50);
		press(-3);
		press(49);
		assertSame(load, WarlordsCastles.xcanvas.getActualClass());
		press(53);
		WarlordsCastles main = (WarlordsCastles) MIDletBridge.getCurrentMIDlet();
		await(() -> WarlordsCastles.xcanvas.getActualClass() == main.logo, 1000);
		// Once the logo canvas is shown, the tracker has dropped the loading images.
		assertNull(WarlordsCastles.imageTracker.getLogoImage(1));
		assertNull(WarlordsCastles.imageTracker.getIntroImage());
		assertNull(WarlordsCastles.imageTracker.getPress5());
		await(() -> pixel(120, 300) == SCREEN, 1000);
	}
}
