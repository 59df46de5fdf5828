/*
 * Tests XCanvas, which queues key events and hands them to its current XClass on its own thread,
 * along with its static text and number helpers. Each test installs a Recorder as the canvas's
 * current class. The Recorder logs each press's key code and game action, the frame count at each
 * repeat, and whether calls came on the canvas thread. Some tests pause delivery by clearing
 * XCanvas.shown, feed the buffer directly, and then let frames resume. DebugStr is cleared after
 * each test because a failing tick leaves it set.
 */
package com.quabenor.util;

import static midlettest.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class XCanvasTest {

	/** Takes the running canvas over and notes what it hands on. */
	static class Recorder extends XClass {
		/**
		 * "keyCode=gameAction" strings in the order keyPress_m received them.
		 */
		Vector presses = new Vector();
		/**
		 * The frame count at each repeat, so the delay can be measured in frames.
		 */
		Vector repeatTicks = new Vector();
		/**
		 * Frame counter, raised in tick; the repeat test measures delays against it.
		 */
		int ticks;
		int pressTick;
		/**
		 * &= keeps one false for good, so this stays true only if every press came on the canvas
		 * thread.
		 */
		boolean onCanvasThread = true;
		/**
		 * When set, tick throws it on every frame.
		 */
		RuntimeException failure;

		Recorder() {
			// The field initialiser runs per test instance, after startMIDlet, so the static
			// canvas already exists.
			super(XCanvas.canvas);
		}

		public void tick() {
			ticks++;
			if (failure != null) {
				throw failure;
			}
		}

		public void pai_m() {
			// Paints the whole screen white, so the debug-text test can tell text from background.
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
		}

		protected void keyPress_m(int keyCode, int gameAction) {
			onCanvasThread &= Thread.currentThread() == XCanvas.canvas.thread;
			pressTick = ticks;
			presses.addElement(keyCode + "=" + gameAction);
		}

		protected void keyRepeat_m(int gameAction) {
			repeatTicks.addElement(new Integer(ticks));
		}
	}

	static XCanvas canvas;
	Recorder recorder = new Recorder();

	@BeforeClass
	public static void startMIDlet() throws Exception {
		// The started game's canvas; each test takes it over with setActualClass.
		canvas = (XCanvas) start("com.brisarel.castlelords.WarlordsCastles");
	}

	@After
	public void clearDebugText() {
		XCanvas.DebugStr = null;
	}

	@Test
	public void keysAreQueuedAndHandedOnInTheNextFrame() throws Exception {
		canvas.setActualClass(recorder);
		// A digit key and an emulator code for each direction and for fire; each pair must give
		// the same game action, for example 50 and -1 both give 1 (Canvas.UP).
		int[] keys = { 50, -1, 56, -2, 52, -3, 54, -4, 53, -5 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
		}
		assertEquals("[50=1, -1=1, 56=6, -2=6, 52=2, -3=2, 54=5, -4=5, 53=8, -5=8]",
				recorder.presses.toString());
		// keyPress_m ran on the canvas's own thread, not on the thread that called press.
		assertTrue(recorder.onCanvasThread);
	}

	@Test
	public void heldDirectionRepeatsAfterRepWaitFrames() throws Exception {
		canvas.setActualClass(recorder);
		// Held for 600 ms before release, longer than press's 150 ms, so repeats have time to
		// start.
		display().keyPressed(52);
		Thread.sleep(600);
		display().keyReleased(52);
		Thread.sleep(200);
		int repeats = recorder.repeatTicks.size();
		// At least four repeats must arrive within the held time.
		assertTrue("" + repeats, repeats >= 4);
		// Repeats start REP_WAIT (4) frames after the frame that handed the press on.
		assertEquals(recorder.pressTick + 4, ((Integer) recorder.repeatTicks.firstElement()).intValue());
		Thread.sleep(300);
		// No repeats arrive in the 300 ms after the release.
		assertEquals(repeats, recorder.repeatTicks.size());
	}

	@Test
	public void exceptionInTickShowsAsDebugTextOnTop() throws Exception {
		recorder.failure = new RuntimeException("boom");
		canvas.setActualClass(recorder);
		await(() -> "java.lang.RuntimeException: boom".equals(XCanvas.DebugStr), 1000);
		// A black pixel near the top, where the debug text is drawn over the white, while row 100
		// keeps the recorder's white.
		await(() -> pixel(200, 2) == 0 && pixel(200, 100) == 0xFFFFFF, 1000);
	}

	@Test
	public void bufferHoldsTenEventsUntilTheNextFrame() throws Exception {
		canvas.setActualClass(recorder);
		// While shown is false, frames hand nothing on; the 100 ms sleep lets any running frame
		// finish first.
		XCanvas.shown = false;
		Thread.sleep(100);
		// Twelve keys, 48 to 59, go into a buffer that holds ten: 48 to 57 survive and the last
		// two are dropped.
		for (int key = 48; key < 60; key++) {
			canvas.keyPress_m(key);
		}
		XCanvas.shown = true;
		await(() -> recorder.presses.size() == 10, 1000);
		// The extra wait shows the two dropped keys never arrive late.
		Thread.sleep(200);
		assertEquals(10, recorder.presses.size());
		assertTrue(recorder.presses.firstElement().toString().startsWith("48="));
		assertTrue(recorder.presses.lastElement().toString().startsWith("57="));
	}

	@Test
	public void keysPressedWhileAFrameEmptiesTheBufferAreNotLost() throws Exception {
		canvas.setActualClass(recorder);
		XCanvas.shown = false;
		Thread.sleep(100);
		// Drains the buffer in a tight loop on a second thread while this thread keeps adding, so
		// filling and draining overlap.
		Thread frames = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				canvas.processBuffer();
			}
		});
		frames.start();
		try {
			for (int i = 0; i < 20000; i++) {
				// Alternating 48 and 49 lets the check below tell a lost or reordered press from a
				// delivered one.
				int key = 48 + i % 2;
				display().keyPressed(key);
				long end = System.currentTimeMillis() + 1000;
				// Waits up to a second for press i; a press lost while the buffer was being
				// emptied would time out here.
				while (recorder.presses.size() <= i) {
					assertTrue("press " + i + " lost", System.currentTimeMillis() < end);
					Thread.yield();
				}
				assertTrue(i + "", recorder.presses.elementAt(i).toString().startsWith(key + "="));
			}
		} finally {
			frames.interrupt();
			frames.join();
			// Restored in finally, so later tests get frames even when an assert fails.
			XCanvas.shown = true;
		}
	}

	@Test
	public void gameActions() {
		assertEquals(Canvas.UP, canvas.getGameAction(50));
		assertEquals(Canvas.DOWN, canvas.getGameAction(56));
		assertEquals(Canvas.LEFT, canvas.getGameAction(52));
		assertEquals(Canvas.RIGHT, canvas.getGameAction(54));
		assertEquals(Canvas.FIRE, canvas.getGameAction(53));
		assertEquals(Canvas.FIRE, canvas.getGameAction(-5));
		assertEquals(Canvas.LEFT, canvas.getGameAction(-3));
	}

	@Test
	public void splitStringBreaksPerCharacterAtTheScreenWidth() {
		Font f = Font.getDefaultFont();
		StringBuffer s = new StringBuffer();
		// Grows the text in ten-letter steps until it is at least twice the screen width, so a
		// break per character needs three lines.
		while (f.stringWidth(s.toString()) < 2 * XCanvas.WIDTH) {
			s.append("abcdefghij");
		}
		// The two-argument form breaks per character at the screen width; the pieces join back
		// with no separator.
		String[] lines = XCanvas.splitString(s.toString(), f);
		assertEquals(3, lines.length);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(f.stringWidth(lines[i]) <= XCanvas.WIDTH);
			joined.append(lines[i]);
		}
		assertEquals(s.toString(), joined.toString());
		assertArrayEquals(new String[] { "short" }, XCanvas.splitString("short", f));
	}

	@Test
	public void splitStringWrapsWordsToTheWidth() {
		Font f = Font.getDefaultFont();
		String s = "the quick brown fox jumps over the lazy dog again and again";
		// The three-argument form wraps words at the given width and drops the space at each
		// break, so joining with single spaces restores the text.
		String[] lines = XCanvas.splitString(s, f, 100);
		assertTrue(lines.length > 2);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], f.stringWidth(lines[i]) <= 100);
			assertFalse(lines[i], lines[i].startsWith(" "));
			joined.append(i > 0 ? " " : "").append(lines[i]);
		}
		assertEquals(s, joined.toString());
	}

	@Test
	public void sqrtIsTheFloor() {
		// Each value must give the floor root: r² ≤ v < (r+1)². For example, v = 10 needs r = 3,
		// since 9 ≤ 10 < 16.
		long[] values = { 0, 1, 3, 4, 10, 16, 99, 1L << 40, (1L << 62) - 1 };
		for (int i = 0; i < values.length; i++) {
			long r = XCanvas.sqrt(values[i]);
			assertTrue(values[i] + "", r * r <= values[i]
					&& (r + 1) * (r + 1) > values[i]);
		}
	}

	@Test
	public void nextRandomCoversTheBound() {
		// 2000 draws per bound must hit every value from 0 to bound−1; bound 1 can only give 0.
		int[] bounds = { 1, 8, 64, 10, 7 };
		for (int b = 0; b < bounds.length; b++) {
			boolean[] hit = new boolean[bounds[b]];
			for (int i = 0; i < 2000; i++) {
				hit[XCanvas.next_random(bounds[b])] = true;
			}
			for (int v = 0; v < hit.length; v++) {
				assertTrue(bounds[b] + ":" + v, hit[v]);
			}
		}
		try {
			// A zero bound is rejected with IllegalArgumentException.
			XCanvas.next_random(0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
