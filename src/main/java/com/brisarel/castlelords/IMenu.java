package com.brisarel.castlelords;

/**
 * What MenuItem calls on the screen that shows the menu.
 */
interface IMenu {
	void openMenu(int code);

	void doAction(int data);

	void settingChanged(int data, int pos);
}
