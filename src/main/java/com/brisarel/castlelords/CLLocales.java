/*
 * Reads one locale resource into byte lines on the first getInstance call, keeps that instance,
 * and copies the lines from FIRST_SPELL on into SPELL_DESCRIPTIONS.
 */
package com.brisarel.castlelords;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The texts of a locale resource: UTF-8 text, one text a line, kept as byte[]. The lines from
 * FIRST_SPELL on are the spell descriptions.
 */
public class CLLocales {

	static final int TXT_SPELLS = 0;
	static final int TXT_SETTINGS = 1;
	static final int TXT_EXIT = 2;
	static final int TXT_BACK = 3;
	static final int TXT_SOUND = 4;
	static final int TXT_OFF = 5;
	static final int TXT_ON = 6;
	static final int FIRST_SPELL = 7;

	public static byte[][] SPELL_DESCRIPTIONS;

	private static CLLocales instance;

	byte[][] texts;

	/**
	 * Any later name is ignored, so the first locale loaded stays.
	 */
	public static CLLocales getInstance(String name) {
		if (instance == null) {
			instance = new CLLocales(name);
		}
		return instance;
	}

	private CLLocales(String name) {
		Vector lines = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream("/" + name + ".txt");
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				// Splitting on single bytes leaves multi-byte UTF-8 characters whole, and CR bytes
				// are dropped so CRLF files give the same lines.
				if (b == '\n') {
					lines.addElement(line.toByteArray());
					line.reset();
				} else if (b != '\r') {
					line.write(b);
				}
			}
			// A last line without a closing newline is still kept.
			if (line.size() > 0) {
				lines.addElement(line.toByteArray());
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		texts = new byte[lines.size()][];
		lines.copyInto(texts);
		// The resource needs at least FIRST_SPELL lines for this size to be non-negative.
		SPELL_DESCRIPTIONS = new byte[texts.length - FIRST_SPELL][];
		System.arraycopy(texts, FIRST_SPELL, SPELL_DESCRIPTIONS, 0,
				SPELL_DESCRIPTIONS.length);
	}
}
