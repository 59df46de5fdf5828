/*
 * Shared state and helpers of the game: the saved record (language, settings, high scores), the
 * texts of the current language, text drawing on GameCanvas.currentGraphics, images and sounds.
 */
package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameUtils {
    private static final String RECORD_STORE = "game";
    public static String version = "1.0";
    /**
     * The language of the texts, -1 while none is chosen.
     */
    public static byte language = -1;
    /**
     * True when no record was saved yet.
     */
    public static boolean firstLaunch;
    /**
     * settings[1] is the music flag.
     */
    public static byte[] settings = new byte[2];
    public static int width;
    public static int canvasWidth;
    public static int height;
    public static int canvasHeight;
    public static int centerX;
    public static int halfWidth;
    public static int centerY;
    public static int halfHeight;
    public static int quarterY;
    public static int quarterHeight;
    public static int eighthX;
    public static int eighthWidth;
    public static int eighthHeight;
    public static int lineHeight;
    public static int normalStyle = 0;
    public static int highlightStyle = 1;
    /**
     * The last looping sound started, which showNotify starts again.
     */
    public static int currentTrack;
    /**
     * The texts of the current language, line n being text n.
     */
    public static String[] cachedData;
    public static boolean menuLocked;
    public static int menuSelection = -1;
    /**
     * 0 none, 1 a game left from its pause menu, 2 game over.
     */
    public static int gameEndState;
    public static int lastScore;
    public static boolean cheatsEnabled;
    public static int frameCount;
    /**
     * The high-score table, best first: highScoreCount names and scores out of five.
     */
    public static String[] highScoreNames = new String[5];
    public static int[] highScores = new int[5];
    public static int highScoreCount;
    private static Font font;
    private static int textColor;
    private static Player player;
    private static int playingSound = -1;

    /**
     * Reads the saved record. A saved language wins over default-lang; while no language is
     * chosen the texts are language 0's.
     */
    public static void initialize(GameCanvas canvas) {
        firstLaunch = true;
        try {
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            byte saved = in.readByte();
            if (saved >= 0) {
                language = saved;
            }
            in.readFully(settings);
            highScoreCount = in.readByte();
            for (int i = 0; i < highScoreCount; i++) {
                highScoreNames[i] = in.readUTF();
                highScores[i] = in.readInt();
            }
            firstLaunch = false;
        }
        catch (Exception ex) {
        }
        loadTexts(language < 0 ? 0 : language);
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(language);
            out.write(settings);
            out.writeByte(highScoreCount);
            for (int i = 0; i < highScoreCount; i++) {
                out.writeUTF(highScoreNames[i]);
                out.writeInt(highScores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(RECORD_STORE, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            }
            else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setLanguage(int n) {
        language = (byte) n;
        loadTexts(n);
    }

    private static void loadTexts(int n) {
        Vector lines = new Vector();
        try {
            InputStream in = GameUtils.class.getResourceAsStream("/lang" + n + ".txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            for (int end = all.indexOf('\n'); end >= 0; end = all.indexOf('\n', start)) {
                lines.addElement(all.substring(start, end));
                start = end + 1;
            }
            lines.addElement(all.substring(start));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        cachedData = new String[lines.size()];
        lines.copyInto(cachedData);
    }

    public static String getText(int n) {
        return cachedData[n];
    }

    /**
     * Picks the font and colour of normalStyle or highlightStyle; lineHeight follows the font.
     */
    public static void setTextStyle(int style) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, style == highlightStyle ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        textColor = style == highlightStyle ? 0xFFD700 : 0xFFFFFF;
        lineHeight = font.getHeight();
    }

    /**
     * Align 1 centres the text on x; any other value puts its left edge there.
     */
    public static void drawText(String text, int x, int y, int align) {
        Graphics g = GameCanvas.currentGraphics;
        g.setFont(font);
        g.setColor(textColor);
        g.drawString(text, x, y, Graphics.TOP | (align == 1 ? Graphics.HCENTER : Graphics.LEFT));
    }

    /**
     * Wraps the text at spaces to width w and draws its lines from line first down from y while
     * they fit in h.
     */
    public static void drawTextBox(String text, int x, int y, int w, int h, int first, int align) {
        Vector lines = new Vector();
        String line = "";
        for (int i = 0; i < text.length(); ) {
            int end = text.indexOf(' ', i);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(i, end);
            if (line.length() > 0 && font.stringWidth(line + " " + word) > w) {
                lines.addElement(line);
                line = word;
            }
            else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            i = end + 1;
        }
        lines.addElement(line);
        for (int n = first; n < lines.size() && (n - first + 1) * lineHeight <= h; n++) {
            drawText((String) lines.elementAt(n), align == 1 ? x + (w >> 1) : x, y + (n - first) * lineHeight, align);
        }
    }

    /**
     * Also opens the clip to the whole screen, which drawSoftKeys leaves narrowed.
     */
    public static void clearScreen(int colour) {
        Graphics g = GameCanvas.currentGraphics;
        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.setColor(colour);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * The PNG resource "/" + name + index + ".png", or null when it is missing.
     */
    public static Image loadImage(String name, int index) {
        try {
            return Image.createImage("/" + name + index + ".png");
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Plays MIDI sound id when music is on: 0 the logo jingle, 1 the menu music, 2 the game's.
     */
    public static void playSound(int id, boolean loop) {
        if (settings[1] == 0) {
            return;
        }
        releaseSounds();
        try {
            player = Manager.createPlayer(GameUtils.class.getResourceAsStream("/sound" + id + ".mid"), "audio/midi");
            if (loop) {
                player.setLoopCount(-1);
                currentTrack = id;
            }
            player.start();
            playingSound = id;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stopSound() {
        try {
            if (player != null) {
                player.stop();
            }
        }
        catch (Exception ex) {
        }
    }

    public static boolean isSoundPlaying(int id) {
        return player != null && playingSound == id && player.getState() == Player.STARTED;
    }

    public static void releaseSounds() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public static void tick() {
        frameCount++;
    }

    /**
     * The 1-based place that the score would take in the table of five, 0 when it takes none. A
     * tie ranks below the score it ties with.
     */
    public static int highScoreRank(int score) {
        if (score <= 0) {
            return 0;
        }
        int rank = 1;
        while (rank <= highScoreCount && highScores[rank - 1] >= score) {
            rank++;
        }
        return rank > 5 ? 0 : rank;
    }

    public static void storeHighScore(String name, int score) {
        int rank = highScoreRank(score);
        if (rank == 0) {
            return;
        }
        for (int i = Math.min(highScoreCount, 4); i >= rank; i--) {
            highScoreNames[i] = highScoreNames[i - 1];
            highScores[i] = highScores[i - 1];
        }
        highScoreNames[rank - 1] = name;
        highScores[rank - 1] = score;
        if (highScoreCount < 5) {
            highScoreCount++;
        }
    }
}
