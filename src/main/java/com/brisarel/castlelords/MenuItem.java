/*
 * Holds a single active menu as static state: an item list, the selected index and a stack of
 * previously open menus, with a listener that builds menus, runs actions and stores setting
 * changes. Navigation via keyPress_m moves the selection past static text and cycles settings in
 * place. It opens or leaves submenus through push and goBack, whose packed entries restore both
 * the menu code and the cursor.
 */
package com.brisarel.castlelords;

import javax.microedition.lcdui.Canvas;

class MenuItem {

	// MenuItem instance variables
	byte[] text;
	byte[] settings_text;
	byte type;
	static IMenu menuListener;
	int data;

	// Types
	static final byte TYP_OPEN_MENU = 0;
	static final byte TYP_DO_ACTION = 1;
	static final byte TYP_SETTING = 2;
	static final byte TYP_STATIC_TEXT = 3;
	static final byte TYP_GO_BACK = 4;

	public MenuItem(byte[] text, byte type, int data) {
		this.text = text;
		this.type = type;
		this.data = data;
		// Setting items need settings and settingTexts assigned first; the label becomes the item
		// text joined to the name of the current choice.
		if (type == TYP_SETTING) {
			settings_text = joinByteTexts(text,
					settingTexts[data][settings[data]]);
		}
	}

	public byte[] getText() {
		switch (type) {
		case TYP_SETTING:
			return settings_text;
		default:
			return text;
		}
	}

	// Joins the two texts with a -1 separator byte between them
	static final byte[] joinByteTexts(byte[] text1, byte[] text2) {
		byte[] newText = new byte[text1.length + text2.length + 1];
		System.arraycopy(text1, 0, newText, 0, text1.length);
		newText[text1.length] = -1;
		System.arraycopy(text2, 0, newText, text1.length + 1, text2.length);
		return newText;
	}

	void changeSetting(boolean next) {
		byte max = (byte) (settingTexts[data].length - 1);
		byte pos = settings[data];
		if (next) {
			pos++;
		} else {
			pos--;
		}
		// Wraps both ways: with three choices max is 2, so stepping forward from 2 gives 0 and
		// stepping back from 0 gives 2.
		if (pos < 0) {
			pos = max;
		}
		if (pos > max) {
			pos = 0;
		}
		settings[data] = pos;
		settings_text = joinByteTexts(text, settingTexts[data][pos]);
		menuListener.settingChanged(data, pos);
	}

	public static void keyPress_m(int keyCode, int gameAction) {
		switch (gameAction) {
		case Canvas.UP:
			prev();
			break;
		case Canvas.DOWN:
			next();
			break;
		case Canvas.LEFT:
			if (selectedItem.type == TYP_SETTING) {
				selectedItem.changeSetting(false);
			}
			break;
		case Canvas.RIGHT:
			if (selectedItem.type == TYP_SETTING) {
				selectedItem.changeSetting(true);
			}
			break;
		case Canvas.FIRE:
			switch (selectedItem.type) {
			case TYP_DO_ACTION:
				menuListener.doAction(selectedItem.data);
				break;
			case TYP_OPEN_MENU:
				openMenu(selectedItem.data);
				break;
			case TYP_GO_BACK:
				goBack();
				break;
			case TYP_SETTING:
				selectedItem.changeSetting(true);
				break;
			}
			break;
		}
	}

	private static final byte MAX_ITEMS = 15;
	private static final byte MAX_STACK = 10;

	// MenuItem static variables
	static MenuItem[] items = new MenuItem[MAX_ITEMS];
	static int menuCode;
	static int index = 0;
	static int count = 0;

	private static int[] stack = new int[MAX_STACK];
	private static int stack_index = 0;
	static MenuItem selectedItem;

	// Settings
	static byte[] settings;
	static byte[][][] settingTexts;

	public static void startAddingItems() {
		count = 0;
		index = 0;
		selectedItem = null;
	}

	public static void addItem(MenuItem item) {
		// The first item that is not static text becomes the selection; adding more than MAX_ITEMS
		// items after startAddingItems throws ArrayIndexOutOfBoundsException.
		items[count++] = item;
		if (selectedItem == null) {
			if (item.type != TYP_STATIC_TEXT) {
				index = count - 1;
				selectedItem = items[index];
			}
		}
	}

	public static void openMenu(int code) {
		push();
		menuCode = code;
		menuListener.openMenu(menuCode);
	}

	// Stores the menu code in the high 16 bits and the selected index in the low 16 bits
	public static void push() {
		// For example menu 3 with index 2 is stored as 0x30002, which goBack splits back into 3
		// and 2.
		stack[stack_index++] = (menuCode << 16) + index;
	}

	public static void goBack() {
		if (stack_index > 0) {
			menuCode = stack[--stack_index];
			int old_index = menuCode & 0xFFFF;
			menuCode = menuCode >> 16;
			menuListener.openMenu(menuCode);
			// The saved index and selection are set after the listener's openMenu call, so they
			// override any selection that call makes.
			index = old_index;
			selectedItem = items[index];
		}
	}

	public static void reset() {
		stack_index = 0;
	}

	public static void next() {
		int startIndex = index;
		do {
			index++;
			if (index >= count) {
				index = 0;
			}
		} while (items[index].type == TYP_STATIC_TEXT && startIndex != index);
		selectedItem = items[index];
	}


	public static void prev() {
		int startIndex = index;
		do {
			index--;
			if (index < 0) {
				index = count - 1;
			}
		} while (items[index].type == TYP_STATIC_TEXT && startIndex != index);
		selectedItem = items[index];
	}
}
