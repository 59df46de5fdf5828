/*
 * Holds the texts that the spells page of the menu lists, one item each.
 */
package com.brisarel.castlelords;

public class Spell {
	public static byte[][] DESCRIPTIONS;
}
