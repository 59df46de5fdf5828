/*
 * Drives one MainMIDlet through a first launch, a pause, controller and touch input, and exit. The
 * tests share the running midlet and must run in name order, a_ to f_, because each one starts
 * from the screen the one before it left. Its state, fields and saved record are read through the
 * Started helpers and reflection.
 */
package src;

import static midlettest.Emulator.*;
import static org.junit.Assert.*;
import static src.Started.*;

import java.util.HashSet;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.DeviceControl;

import zeehandler.ZeeHandler;

/**
 * The order is needed because only a_ wipes and starts the midlet, and f_ ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMIDletStartTest {

    /**
     * The record store is opened without creating it, and record 1 holds the settings. The tests
     * read byte 0 as the language and byte 2 as the sound choice.
     */
    static byte[] saved() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("game", false);
        byte[] record = rs.getRecord(1);
        rs.closeRecordStore();
        return record;
    }

    static int selectedOption() throws Exception {
        return ((Integer) field(GameCanvas.class, "selectedOption")).intValue();
    }

    @Test
    public void a_firstLaunchPicksTheLanguage() throws Exception {
        wipe();
        Started.start();
        assertEquals(65, state());
        HashSet<String> names = new HashSet<String>();
        for (int i = 44; i < 50; i++) {
            names.add(GameUtils.getText(i));
        }
        assertEquals(6, names.size());
        assertTrue(names.contains("Français"));
        // The selected language is drawn in gold, three line heights above row 160.
        await(() -> drawn(0xFFD700, 160 - 3 * GameUtils.lineHeight, GameUtils.lineHeight), 1000);
        // From the first option, KEY_NUM2 wraps to option 5, the last of the six. Two KEY_NUM8
        // presses then go 5 to 0 to 1, and key code -2 moves on to 2.
        press(50);
        assertEquals(5, selectedOption());
        press(56);
        press(56);
        press(-2);
        assertEquals(2, selectedOption());
        press(53);
        await(() -> state() == 66, 1000);
        assertEquals(2, GameUtils.language);
        assertEquals("Son activé", GameUtils.getText(108));
        // The choice is saved at once, not only on exit.
        assertEquals(2, saved()[0]);
    }

    @Test
    public void b_soundPromptThenLogoWithJingleThenMenuMusic() throws Exception {
        press(53);
        // KEY_NUM5 on the sound prompt turns sound on, and that choice is saved in byte 2.
        assertEquals(1, GameUtils.settings[1]);
        assertEquals(1, saved()[2]);
        await(() -> GameUtils.isSoundPlaying(0), 1000);
        await(() -> state() == 64, 1000);
        long logo = System.currentTimeMillis();
        await(() -> state() == 32, 5000);
        long shown = System.currentTimeMillis() - logo;
        // The logo must stay on screen for between 3.3 and 4.5 seconds before the menu appears.
        assertTrue("" + shown, shown > 3300 && shown < 4500);
        await(() -> GameUtils.isSoundPlaying(1), 1000);
    }

    @Test
    public void c_hiddenShowsThePauseTextAndAKeyResumes() throws Exception {
        display().setCurrent(new Form("other"));
        // Showing another Displayable hides the canvas, which pauses the game and stops the menu
        // music.
        await(() -> (Boolean) field(canvas, "paused") && !GameUtils.isSoundPlaying(1), 2000);
        display().setCurrent(canvas);
        await(() -> drawn(0xFFD700, 160, GameUtils.lineHeight), 2000);
        press(49);
        await(() -> !(Boolean) field(canvas, "paused") && GameUtils.isSoundPlaying(1), 2000);

        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue((Boolean) field(canvas, "paused"));
        // Resuming the app alone does not unpause the game: after half a second it is still paused
        // until a key is pressed.
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(500);
        assertTrue((Boolean) field(canvas, "paused"));
        press(49);
        await(() -> !(Boolean) field(canvas, "paused") && GameUtils.isSoundPlaying(1), 2000);
    }

    @Test
    public void d_controllerButtonsActAsSoftKeysFireAndKeys() throws Exception {
        // The controller stub keeps the button it is given, and GameCanvas registers itself as
        // that button.
        ZeeButton button = ((ZeeHandler) GameCanvas.zeeBridge).button;
        assertSame(canvas, button);
        // The light level is zeroed first so that reading 100 afterwards shows the button press
        // set the backlight.
        DeviceControl.lightLevel = 0;
        button.buttonPressed(56);
        button.buttonReleased(56);
        assertEquals(1, menu().selection);
        assertEquals(100, DeviceControl.lightLevel);
        button.buttonPressed(4);
        button.buttonReleased(4);
        await(() -> menu().page == 8, 1000);
        button.buttonPressed(1);
        button.buttonReleased(1);
        await(() -> menu().page == 0, 1000);
        // Button 2 still opens page 8 while button 56 is held down.
        button.buttonPressed(56);
        button.buttonPressed(2);
        button.buttonReleased(2);
        await(() -> menu().page == 8, 1000);
    }

    @Test
    public void e_tapsAtTheBottomActAsSoftKeys() throws Exception {
        // A tap near the bottom right goes back from page 8 to page 0, and a tap at the bottom
        // left opens page 8 again.
        display().pointerPressed(200, 300);
        display().pointerReleased(200, 300);
        await(() -> menu().page == 0, 1000);
        press(56);
        display().pointerPressed(10, 300);
        display().pointerReleased(10, 300);
        await(() -> menu().page == 8, 1000);
        press(53);
        await(() -> menu().page == 0, 1000);
    }

    @Test
    public void f_exitReleasesSoundsSavesAndEnds() throws Exception {
        press(50);
        assertEquals(2, menu().selection);
        press(53);
        await(() -> MIDletBridge.getCurrentMIDlet() != midlet, 2000);
        assertFalse(GameUtils.isSoundPlaying(1));
        // On exit the cached data is released. The saved record still holds the French language
        // and sound on, as chosen in a_ and b_.
        assertNull(GameUtils.cachedData);
        assertTrue((Boolean) field(canvas, "stopped"));
        byte[] record = saved();
        assertEquals(2, record[0]);
        assertEquals(1, record[2]);
    }
}
