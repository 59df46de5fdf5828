/*
 * Runs the menu through the MenuItem statics: initSettings loads the saved sound flag and its
 * off/on labels, initMenu makes this object the listener and opens the main page, and MenuItem
 * calls openMenu, doAction and settingChanged back. settingChanged saves the flags and starts or
 * stops the looping MIDI player, and pai_m draws MenuItem.items over the screen image.
 */
package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The menu. Its items are MenuItem's, and it is their IMenu listener.
 */
public class LogoCanvas extends XClass implements IMenu {

	// Menu codes
	static final int MAIN_MENU = 0;
	/**
	 * Passed as the data of TYP_OPEN_MENU items and received again by openMenu.
	 */
	static final int SPELLS_MENU = 1;
	static final int SETTINGS_MENU = 2;

	static final int ACTION_EXIT = 0;
	// Index of the sound setting in MenuItem.settings, 1 for on
	static final int SETTING_SOUND = 0;

	/**
	 * Record 1 of this store holds the MenuItem.settings bytes.
	 */
	static final String SETTINGS_STORE = "settings";

	static final int MARGIN = 20;
	static final int TOP = 40;

	private WarlordsCastles main;
	private CLImageTracker tracker;
	private CLLocales locale;
	Player music;

	public LogoCanvas(XCanvas canvas, WarlordsCastles main, Display display,
			CLImageTracker tracker) {
		super(canvas);
		this.main = main;
		this.tracker = tracker;
		locale = CLLocales.getInstance("english");
	}

	// Sound is on while no settings are saved.
	public static void initSettings() {
		// Set first because opening with false throws when no store exists, and the empty catch
		// then leaves this default.
		MenuItem.settings = new byte[] { 1 };
		try {
			RecordStore rs = RecordStore.openRecordStore(SETTINGS_STORE, false);
			MenuItem.settings = rs.getRecord(1);
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
		byte[][] texts = CLLocales.getInstance("english").texts;
		// The outer index is the setting (SETTING_SOUND) and the inner one its position: 0 off, 1
		// on.
		MenuItem.settingTexts = new byte[][][] { { texts[CLLocales.TXT_OFF],
				texts[CLLocales.TXT_ON] } };
	}

	static void saveSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore(SETTINGS_STORE, true);
			// The first added record gets id 1, so later saves overwrite it.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(MenuItem.settings, 0, MenuItem.settings.length);
			} else {
				rs.setRecord(1, MenuItem.settings, 0, MenuItem.settings.length);
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static int getSoundSetting() {
		return MenuItem.settings[SETTING_SOUND];
	}

	public void playMusic() {
		try {
			music = Manager.createPlayer(
					getClass().getResourceAsStream("/menu.mid"), "audio/midi");
			// A loop count of -1 repeats the tune until the player is closed.
			music.setLoopCount(-1);
			music.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	public void initMenu() {
		MenuItem.menuListener = this;
		MenuItem.reset();
		MenuItem.menuCode = MAIN_MENU;
		openMenu(MAIN_MENU);
	}

	public void openMenu(int code) {
		byte[][] texts = locale.texts;
		MenuItem.startAddingItems();
		switch (code) {
		case MAIN_MENU:
			MenuItem.addItem(new MenuItem(texts[CLLocales.TXT_SPELLS],
					MenuItem.TYP_OPEN_MENU, SPELLS_MENU));
			MenuItem.addItem(new MenuItem(texts[CLLocales.TXT_SETTINGS],
					MenuItem.TYP_OPEN_MENU, SETTINGS_MENU));
			MenuItem.addItem(new MenuItem(texts[CLLocales.TXT_EXIT],
					MenuItem.TYP_DO_ACTION, ACTION_EXIT));
			// The main page returns here, so only the other pages get the back item appended
			// below.
			return;
		case SPELLS_MENU:
			for (int i = 0; i < Spell.DESCRIPTIONS.length; i++) {
				MenuItem.addItem(new MenuItem(Spell.DESCRIPTIONS[i],
						MenuItem.TYP_STATIC_TEXT, i));
			}
			break;
		case SETTINGS_MENU:
			MenuItem.addItem(new MenuItem(texts[CLLocales.TXT_SOUND],
					MenuItem.TYP_SETTING, SETTING_SOUND));
			break;
		}
		MenuItem.addItem(new MenuItem(texts[CLLocales.TXT_BACK],
				MenuItem.TYP_GO_BACK, 0));
	}

	public void doAction(int data) {
		if (data == ACTION_EXIT) {
			stopMusic();
			main.destroyApp(false);
		}
	}

	public void settingChanged(int data, int pos) {
		// Every change is saved before the player reacts to it.
		saveSettings();
		if (data == SETTING_SOUND) {
			if (pos == 1) {
				playMusic();
			} else {
				stopMusic();
			}
		}
	}

	public void pai_m() {
		// loadScreens and loadThings must have run first, or screen and cursor are null.
		tracker.screen.draw(g, 0, 0, XCanvas.TOPLEFT);
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		g.setFont(f);
		g.setColor(0xFFFFFF);
		int y = TOP;
		for (int i = 0; i < MenuItem.count; i++) {
			MenuItem item = MenuItem.items[i];
			byte[] text = item.getText();
			if (item == MenuItem.selectedItem) {
				// The cursor's right edge sits 4 px left of the text margin.
				tracker.cursor.draw(g, MARGIN - 4, y, Graphics.TOP
						| Graphics.RIGHT);
			}
			if (item.type == MenuItem.TYP_STATIC_TEXT) {
				// Static text wraps to the width left between both margins, and each wrapped line
				// moves y down one font height.
				String[] lines = XCanvas.splitString(
						string(text, 0, text.length), f, XCanvas.WIDTH - 2
								* MARGIN);
				for (int j = 0; j < lines.length; j++) {
					g.drawString(lines[j], MARGIN, y, XCanvas.TOPLEFT);
					y += f.getHeight();
				}
			} else if (item.type == MenuItem.TYP_SETTING) {
				// Label and value stand on either side of the -1 byte.
				int sep = 0;
				// The byte -1 (0xFF) never occurs in UTF-8 text, so it can separate label from
				// value: for the bytes S,o,u,n,d,-1,O,n sep stops at 5 and the value is 8-5-1 = 2
				// bytes from offset 6.
				while (text[sep] != -1) {
					sep++;
				}
				g.drawString(string(text, 0, sep), MARGIN, y, XCanvas.TOPLEFT);
				g.drawString(string(text, sep + 1, text.length - sep - 1),
						XCanvas.WIDTH - MARGIN, y, Graphics.TOP | Graphics.RIGHT);
				y += f.getHeight();
			} else {
				g.drawString(string(text, 0, text.length), MARGIN, y,
						XCanvas.TOPLEFT);
				y += f.getHeight();
			}
			y += 4;
		}
	}

	private static String string(byte[] text, int offset, int length) {
		try {
			return new String(text, offset, length, "UTF-8");
		} catch (Exception ex) {
			// Falls back to the platform encoding if UTF-8 is not supported.
			return new String(text, offset, length);
		}
	}

	protected void keyPress_m(int keyCode, int gameAction) {
		MenuItem.keyPress_m(keyCode, gameAction);
	}
}
