/*
 * Runs the game loop on its own thread and routes input and painting to one current XClass screen.
 * Key events are queued as type/code pairs and replayed at the start of each frame on the loop
 * thread. After that, held direction keys generate repeats, the screen ticks, the canvas repaints
 * and tickAfter runs. It also supplies static helpers for wrapping text to a font width, integer
 * square roots and bounded random numbers, and publishes the screen size in static fields.
 */
package com.quabenor.util;

import com.kimjunco.j2me.ConvKeyCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class XCanvas extends ConvKeyCanvas implements Runnable {

	protected Image offScreen;
	public static final int TOPLEFT = Graphics.TOP | Graphics.LEFT;
	public Image kep = null;
	protected XClass actualClass = null;

	public static XCanvas canvas = null;

	public Thread thread;
	long stop_at;

	public static short HEIGHT, WIDTH;

	public void run() {
		// The loop ends once dispose clears thread; while the canvas is hidden it only waits out
		// each frame.
		while (thread != null) {
			try {
				stop_at = System.currentTimeMillis() + DT;

				if (shown) {
					try {
						// While DONT_PROCESS_BUFFER is positive, each frame discards queued input
						// and counts down, so a value of 3 drops input for three frames.
						if (DONT_PROCESS_BUFFER > 0) {
							buf_count = 0;
							DONT_PROCESS_BUFFER--;
						} else {
							processBuffer();
						}
						if (actualClass != null) {
							// Repeats start only after REP_WAIT frames without a press or release,
							// then fire for each held direction on every frame; with the defaults
							// that is about 200 ms after the last change.
							if (may_repeat == 0) {
								for (int i = 0; i < 4; i++) {
									if (key_down[i]) {
										actualClass
												.keyRepeat_m(rep_gameActions[i]);
									}
								}
							} else {
								may_repeat--;
							}
							actualClass.tick();
						}
					} catch (Exception e) {
						System.out.println("Hiba a fut()-ban !!!");
						e.printStackTrace();
						DebugStr = e.toString();
					}

					if (isShown()) {
						repai_m();
						serviceRepaints();
					}

					if (actualClass != null) {
						actualClass.tickAfter();
					}
				}

				// Sleeps in 10 ms steps until stop_at, so each frame lasts at least DT ms, about
				// 20 frames per second at 50.
				do {
					Thread.sleep(10);
				} while (System.currentTimeMillis() < stop_at);
			} catch (Exception e) {
				e.printStackTrace();
				DebugStr = e.toString();

				serviceRepaints();
				// After an error outside the per-frame handler, the loop pauses three seconds
				// before the next frame.
				try {
					Thread.sleep(3000);
				} catch (Exception e2) {
				}
			}
		}
	}

	public static int DT = 50;

	// Indices into key_down
	private final static byte LEFT = 0;
	private final static byte RIGHT = 1;
	private final static byte UP = 2;
	private final static byte DOWN = 3;

	public XCanvas() {
		super();
		setFullScreenMode(true);

		// The size is read after switching to full screen mode.
		XCanvas.HEIGHT = (short) getHeight();
		XCanvas.WIDTH = (short) getWidth();

		ImLoader.CLIP_W = WIDTH;
		ImLoader.CLIP_H = HEIGHT;

		canvas = this;
	}

	public void init() {
		thread = new Thread(this);
		System.out.println("Szal utan: " + Runtime.getRuntime().freeMemory());
		thread.start();
	}

	public void dispose() {
		thread = null;
	}

	public int getGameAction(int key_code) {
		// Numeric keys 2, 8, 4, 6 and 5 map to the directions and fire ahead of the platform
		// mapping. A failing platform lookup yields -1.
		if (key_code == KEY_NUM2) {
			return Canvas.UP;
		}
		if (key_code == KEY_NUM8) {
			return Canvas.DOWN;
		}
		if (key_code == KEY_NUM4) {
			return Canvas.LEFT;
		}
		if (key_code == KEY_NUM6) {
			return Canvas.RIGHT;
		}
		if (key_code == KEY_NUM5) {
			return FIRE;
		}
		int ret = -1;
		try {
			ret = super.getGameAction(key_code);
		} catch (Exception ex) {
		}
		return ret;
	}

	public void setActualClass(XClass ac) {
		actualClass = ac;
	}

	public XClass getActualClass() {
		return actualClass;
	}

	/* Attributes for key management (press, repeat, release) */

	private static boolean[] key_down = new boolean[4];
	private static final int[] rep_gameActions = { Canvas.LEFT, Canvas.RIGHT,
			Canvas.UP, Canvas.DOWN };
	private static int REP_WAIT = 4;
	private static int may_repeat = 0;

	private int ga;

	int[] kb_buffer = new int[20];
	static final int KEY_PRESS = 0;
	static final int KEY_RELASE = 1;

	int buf_count = 0;

	synchronized void addToBuffer(int type, int keyCode) {
		// Each event takes two slots, so at most ten events queue per frame, and later ones are
		// dropped until processBuffer empties the buffer.
		if (buf_count < kb_buffer.length) {
			kb_buffer[buf_count++] = type;
			kb_buffer[buf_count++] = keyCode;
		}
	}

	public static int DONT_PROCESS_BUFFER = 0;

	synchronized void processBuffer() {
		for (int i = 0; i < buf_count; i = i + 2) {
			switch (kb_buffer[i]) {
			case KEY_PRESS:
				handleKeyPressed(kb_buffer[i + 1]);
				break;
			case KEY_RELASE:
				handleKeyReleased(kb_buffer[i + 1]);
				break;
			}
		}
		buf_count = 0;
	}

	protected void keyPress_m(int keyCode) {
		if (DONT_PROCESS_BUFFER == 0) {
			addToBuffer(KEY_PRESS, keyCode);
		}
	}

	protected void keyReleas_m(int keyCode) {
		if (DONT_PROCESS_BUFFER == 0) {
			addToBuffer(KEY_RELASE, keyCode);
		}
	}

	protected void handleKeyPressed(int keyCode) {
		if (actualClass != null) {
			ga = getGameAction(keyCode);
			try {
				actualClass.keyPress_m(keyCode, ga);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			switch (ga) {
			case Canvas.LEFT:
				key_down[LEFT] = true;
				may_repeat = REP_WAIT;
				break;
			case Canvas.RIGHT:
				key_down[RIGHT] = true;
				may_repeat = REP_WAIT;
				break;
			case Canvas.UP:
				key_down[UP] = true;
				may_repeat = REP_WAIT;
				break;
			case Canvas.DOWN:
				key_down[DOWN] = true;
				may_repeat = REP_WAIT;
				break;
			}
		}
	}

	protected void handleKeyReleased(int keyCode) {
		ga = getGameAction(keyCode);
		if (actualClass != null) {
			try {
				actualClass.keyReleas_m(keyCode, ga);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Held flags are cleared even with no current screen, while presses only set them when a
		// screen is present.
		switch (ga) {
		case Canvas.LEFT:
			key_down[LEFT] = false;
			may_repeat = REP_WAIT;
			break;
		case Canvas.RIGHT:
			key_down[RIGHT] = false;
			may_repeat = REP_WAIT;
			break;
		case Canvas.UP:
			key_down[UP] = false;
			may_repeat = REP_WAIT;
			break;
		case Canvas.DOWN:
			key_down[DOWN] = false;
			may_repeat = REP_WAIT;
			break;
		}
	}

	static boolean shown = true;

	// METODUSOK TOBBSZALU ALKALMAZASHOZ

	protected void showNotify() {
		shown = true;
		System.out.println("SHOWNOTIFY");
		if (actualClass != null) {
			actualClass.show();
		}
	}

	protected void hideNotify() {
		shown = false;
		System.out.println("HIDENOTIFY");
		if (actualClass != null) {
			actualClass.hide();
		}
	}

	// segedmetodusok

	public static String[] splitString(String s, Font f) {
		Vector lines = new Vector();
		// Wraps by character: a character that would pass WIDTH is stepped back over and starts
		// the next line. A string exactly WIDTH wide also takes this path.
		if (f.stringWidth(s) >= WIDTH) {
			int i = 0;
			while (i < s.length()) {
				StringBuffer sb = new StringBuffer();
				int len = 0;
				boolean line_end = false;
				while ((i < s.length()) && !line_end) {
					len += f.charWidth(s.charAt(i));
					if (len > WIDTH) {
						line_end = true;
						i--;
					} else {
						sb.append(s.charAt(i));
					}
					i++;
				}
				lines.addElement(sb.toString());
			}
		} else {
			// Font nem nagy a string
			lines.addElement(s);
		}
		String[] text_lines = new String[lines.size()];
		lines.copyInto(text_lines);

		return text_lines;
	}

	public static String[] splitString(String s, Font f, int width) {
		Vector lines = new Vector();
		if (f.stringWidth(s) >= width) {
			int i = 0;
			StringBuffer sb = new StringBuffer();
			int len = 0;
			while (i < s.length()) {
				StringBuffer next_word = new StringBuffer();
				// Each word is its first character plus the following non-space characters, so
				// words after the first carry their leading space, which is stripped when the word
				// opens a new line: with room only for ab, ab cd gives ab and cd.
				next_word.append(s.charAt(i++));
				while ((i < s.length()) && (s.charAt(i) != ' ')) {
					next_word.append(s.charAt(i++));
				}
				len += f.stringWidth(next_word.toString());
				if (len > width) {
					lines.addElement(sb.toString());
					sb = new StringBuffer();
					while (next_word.length() > 0 && next_word.charAt(0) == ' ') {
						next_word.deleteCharAt(0);
					}
					len = f.stringWidth(next_word.toString());
				}
				sb.append(next_word);
			}
			if (sb.length() > 0) {
				lines.addElement(sb.toString());
			}
		} else {
			// Font nem nagy a string
			lines.addElement(s);
		}
		String[] text_lines = new String[lines.size()];
		lines.copyInto(text_lines);

		return text_lines;
	}

	public static boolean Debug = false;
	public static String DebugStr = null;

	public void pai_m(Graphics g) {
		try {
			if (actualClass != null) {
				// The Graphics is shared through XClass.g, so the screen's pai_m draws with it.
				XClass.g = g;
				actualClass.pai_m();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Error text is drawn in white over a black band at the top, one font height per line.
		if (DebugStr != null) {
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(f);
			String[] lines = XCanvas.splitString(DebugStr, f);
			int y = 0;
			g.setColor(0);
			g.fillRect(0, 0, WIDTH, lines.length * f.getHeight());
			g.setColor(0xFFFFFF);
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], 0, y, Graphics.TOP | Graphics.LEFT);
				y += f.getHeight();
			}
		}
	}

	/**
	 * Computes the floor of the square root bit by bit, taking two bits of D per step from the
	 * top; each step adds or subtracts depending on the sign of the remainder R. For D = 10 it
	 * returns 3.
	 */
	public static long sqrt(long D) {
		long R = 0;
		long Q = 0;

		for (int i = 31; i >= 0; i--) {
			if (R >= 0) {
				R = ((R << 2) | ((D >> (i + i)) & 3));
				R = R - ((Q << 2) | 1);
			} else {
				R = ((R << 2) | ((D >> (i + i)) & 3));
				R = R + ((Q << 2) | 3);
			}
			if (R >= 0) {
				Q = (Q << 1) | 1;
			} else {
				Q = (Q << 1) | 0;
			}
		}
		return Q;
	}

	// Random metodusok
	static Random rand = new Random();

	public static int next_random(int n) {
		if (n <= 0) {
			throw new IllegalArgumentException("n must be positive");
		}
		// Powers of two scale 31 random bits and keep the top bits: for n = 8 and bits 0x40000000
		// the result is 4; other n use the remainder of 31 random bits.
		if ((n & -n) == n) {
			return (int) ((n * (((long) rand.nextInt()) >> 1 & 0x7fffffff)) >> 31);
		}
		int bits, val;
		bits = (rand.nextInt() >> 1) & 0x7fffffff;
		val = bits % n;
		return val;
	}

	public static void setRandomSeed(int newSeed) {
		rand.setSeed(newSeed);
	}

}
