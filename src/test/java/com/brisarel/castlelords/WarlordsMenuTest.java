/*
 * Walks the game's main menu through key presses under the emulator, with tests in name order
 * sharing one running MIDlet. toMenu starts the MIDlet, waits for the loading canvas to blink, and
 * presses fire to reach the logo canvas. Each test leaves the menu where the next one expects it.
 * The checks read MenuItem's static selection and menu code, the logo canvas's music player, and
 * screen pixels.
 */
package com.brisarel.castlelords;

import static midlettest.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.quabenor.util.XCanvas;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WarlordsMenuTest {

	static WarlordsCastles main;

	/**
	 * Called from startMIDlet, and again after destroyApp to see what survives a restart.
	 */
	static void toMenu() throws Exception {
		start(WarlordsCastles.class.getName());
		main = (WarlordsCastles) MIDletBridge.getCurrentMIDlet();
		LoadCanvas load = (LoadCanvas) WarlordsCastles.xcanvas.getActualClass();
		await(() -> load.mode == LoadCanvas.MOD_BLINKING, 10000);
		press(53);
		await(() -> WarlordsCastles.xcanvas.getActualClass() == main.logo, 1000);
	}

	static String selected() {
		// Decodes the item's raw bytes with the platform charset; the labels compared are plain
		// ASCII.
		return new String(MenuItem.selectedItem.text);
	}

	@BeforeClass
	public static void startMIDlet() throws Exception {
		wipe();
		toMenu();
	}

	@Test
	public void a_upAndDownMoveWrapAndBackKeepsTheOpeningItem() throws Exception {
		// The main menu holds Spells, Settings and Exit, in that order: two downs from Spells
		// reach Exit.
		assertEquals("Spells", selected());
		press(56);
		press(56);
		assertEquals("Exit", selected());
		// -2 and -1 move like 56 and 50; down from Exit wraps to Spells, and up wraps back.
		press(-2);
		assertEquals("Spells", selected());
		press(-1);
		assertEquals("Exit", selected());
		press(50);
		press(53);
		assertEquals(LogoCanvas.SETTINGS_MENU, MenuItem.menuCode);
		assertEquals("Sound", selected());
		// Down from Sound, then fire, returns to the main menu with Settings selected, the item
		// that opened the settings menu.
		press(56);
		press(53);
		assertEquals(LogoCanvas.MAIN_MENU, MenuItem.menuCode);
		assertEquals("Settings", selected());
	}

	@Test
	public void b_spellsShowInFullAndOnlyBackIsSelectable() throws Exception {
		press(50);
		press(53);
		assertEquals(LogoCanvas.SPELLS_MENU, MenuItem.menuCode);
		assertEquals("Back", selected());
		// Down and then up both leave Back selected, because it is the only selectable item here.
		press(56);
		press(50);
		assertEquals("Back", selected());
		// Each description, wrapped to the screen, stands whole on it.
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// Rebuilds the spells layout: each description is wrapped to the width less two margins,
		// with 4 pixels between descriptions, giving the y just below them.
		int y = LogoCanvas.TOP;
		for (int i = 0; i < Spell.DESCRIPTIONS.length; i++) {
			String text = new String(Spell.DESCRIPTIONS[i], "UTF-8");
			String[] lines = XCanvas.splitString(text, f, XCanvas.WIDTH - 2 * LogoCanvas.MARGIN);
			// Joining the lines with single spaces must give the text back, so wrapping lost no
			// words.
			assertEquals(text, String.join(" ", lines));
			y += lines.length * f.getHeight() + 4;
		}
		// One more line, for Back, must still fit above the bottom edge.
		assertTrue(y + f.getHeight() < XCanvas.HEIGHT);
		// "Back" is drawn below them.
		boolean text = false;
		// Looks for any white pixel in a band 30 pixels wide at the margin, over the row where
		// Back should be drawn.
		for (int x = LogoCanvas.MARGIN; x < LogoCanvas.MARGIN + 30; x++) {
			for (int row = y; row < y + f.getHeight(); row++) {
				text |= pixel(x, row) == 0xFFFFFF;
			}
		}
		assertTrue(text);
		press(53);
		assertEquals("Spells", selected());
	}

	@Test
	public void c_soundChangesWrapsAndIsKeptForTheNextStart() throws Exception {
		// From Spells, left there by b_, down to Settings and fire open the settings menu on
		// Sound; music plays because the first-launch setting is on.
		press(56);
		press(53);
		assertEquals(Player.STARTED, main.logo.music.getState());
		// Right and left each step the two-value sound setting, and each step stops or restarts
		// the music.
		press(54);
		assertEquals(0, MenuItem.settings[LogoCanvas.SETTING_SOUND]);
		assertTrue(new String(MenuItem.selectedItem.getText()).endsWith("off"));
		assertNull(main.logo.music);
		press(52);
		assertTrue(new String(MenuItem.selectedItem.getText()).endsWith("on"));
		assertEquals(Player.STARTED, main.logo.music.getState());
		// Fire on the setting steps it again, to off, and this is the value the restart reads.
		press(53);
		assertNull(main.logo.music);

		// No wipe before toMenu, so the restarted MIDlet reads the saved setting.
		main.destroyApp(true);
		toMenu();
		assertEquals(0, LogoCanvas.getSoundSetting());
		assertNull(main.logo.music);
	}

	@Test
	public void d_exitEndsTheMIDlet() throws Exception {
		// After c_'s restart the menu is on Spells again, and up wraps to Exit.
		press(50);
		assertEquals("Exit", selected());
		press(53);
		await(() -> MIDletBridge.getCurrentMIDlet() != main, 2000);
		// The canvas thread is cleared once the MIDlet has ended.
		assertNull(WarlordsCastles.xcanvas.thread);
	}
}
