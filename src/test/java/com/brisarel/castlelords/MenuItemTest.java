/*
 * Unit tests of MenuItem's static menu state: a stack of opened menus, selection moving over
 * items, settings that cycle, and joined byte texts. The test class is itself the IMenu listener.
 * Its openMenu logs the call and fills the list with four items, so each reopening by goBack shows
 * in calls. listen resets MenuItem before each test because its fields are static and would carry
 * over.
 */
package com.brisarel.castlelords;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class MenuItemTest implements IMenu {
	/**
	 * Listener calls in order, compared with toString.
	 */
	Vector calls = new Vector();

	public void openMenu(int code) {
		calls.addElement("open " + code);
		MenuItem.startAddingItems();
		// Four items, so index 2 from the test still exists when goBack rebuilds a menu.
		for (int i = 0; i < 4; i++) {
			MenuItem.addItem(new MenuItem(new byte[] { (byte) i },
					MenuItem.TYP_OPEN_MENU, i));
		}
	}

	public void doAction(int data) {
	}

	public void settingChanged(int data, int pos) {
		calls.addElement("setting " + data + " " + pos);
	}

	static MenuItem item(byte type) {
		return new MenuItem(new byte[] { 'x' }, type, 0);
	}

	@Before
	public void listen() {
		MenuItem.menuListener = this;
		MenuItem.reset();
	}

	@Test
	public void goBackReturnsToTheMenuAndIndexThatWerePushed() {
		// Set by hand because openMenu(3) here is the test's own method, not MenuItem's, so
		// nothing is pushed for menu 3.
		MenuItem.menuCode = 3;
		openMenu(3);
		MenuItem.index = 2;
		MenuItem.openMenu(5);
		MenuItem.index = 1;
		MenuItem.openMenu(7);
		MenuItem.goBack();
		assertEquals(5, MenuItem.menuCode);
		assertEquals(1, MenuItem.index);
		MenuItem.goBack();
		assertEquals(3, MenuItem.menuCode);
		assertEquals(2, MenuItem.index);
		assertSame(MenuItem.items[2], MenuItem.selectedItem);
		// Nothing is left pushed, so goBack keeps menu 3 and adds no call: the log ends with just
		// two reopenings.
		MenuItem.goBack();
		assertEquals(3, MenuItem.menuCode);
		assertEquals("[open 3, open 5, open 7, open 5, open 3]", calls.toString());
	}

	@Test
	public void nextAndPrevSkipStaticTextAndWrap() {
		MenuItem.startAddingItems();
		MenuItem.addItem(item(MenuItem.TYP_STATIC_TEXT));
		MenuItem.addItem(item(MenuItem.TYP_OPEN_MENU));
		MenuItem.addItem(item(MenuItem.TYP_STATIC_TEXT));
		MenuItem.addItem(item(MenuItem.TYP_GO_BACK));
		// Adding items selects the first selectable one; index 0 is static text, so the selection
		// lands on 1.
		assertEquals(1, MenuItem.index);
		MenuItem.next();
		assertEquals(3, MenuItem.index);
		MenuItem.next();
		assertEquals(1, MenuItem.index);
		MenuItem.prev();
		assertEquals(3, MenuItem.index);
		assertSame(MenuItem.items[3], MenuItem.selectedItem);

		MenuItem.startAddingItems();
		MenuItem.addItem(item(MenuItem.TYP_STATIC_TEXT));
		MenuItem.addItem(item(MenuItem.TYP_GO_BACK));
		// With a single selectable item, next and prev both stay on it.
		MenuItem.next();
		assertEquals(1, MenuItem.index);
		MenuItem.prev();
		assertEquals(1, MenuItem.index);
	}

	@Test
	public void changeSettingWrapsBothWays() {
		// Setting 0 starts on its last of three texts, so stepping up wraps to 0 and stepping down
		// from 0 wraps back to 2.
		MenuItem.settings = new byte[] { 2 };
		MenuItem.settingTexts = new byte[][][] { { { 'a' }, { 'b' }, { 'c' } } };
		MenuItem setting = new MenuItem(new byte[] { 'S' },
				MenuItem.TYP_SETTING, 0);
		setting.changeSetting(true);
		assertEquals(0, MenuItem.settings[0]);
		// The label and the current setting text are joined with -1 between them.
		assertArrayEquals(new byte[] { 'S', -1, 'a' }, setting.getText());
		setting.changeSetting(false);
		assertEquals(2, MenuItem.settings[0]);
		assertArrayEquals(new byte[] { 'S', -1, 'c' }, setting.getText());
		// Each change reports the setting's data and its new position.
		assertEquals("[setting 0 0, setting 0 2]", calls.toString());
	}

	@Test
	public void joinByteTextsPutsMinusOneBetween() {
		assertArrayEquals(new byte[] { 1, 2, -1, 3 },
				MenuItem.joinByteTexts(new byte[] { 1, 2 }, new byte[] { 3 }));
		// Even two empty texts give the separator on its own.
		assertArrayEquals(new byte[] { -1 },
				MenuItem.joinByteTexts(new byte[0], new byte[0]));
	}
}
