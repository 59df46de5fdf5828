/*
 * Checks that a default-lang property in a JAD file, passed with the emulator's --propertiesjad
 * argument, sets the language and skips the language screen at launch. It then checks that a later
 * start without that file still uses the language saved by the first run. Started, imported
 * statically, starts the MIDlet and reads its screen state.
 */
package src;

import static midlettest.Emulator.*;
import static org.junit.Assert.*;
import static src.Started.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class DefaultLangTest {

    @Test
    public void defaultLangSkipsTheLanguageScreenAndASavedLanguageToo() throws Exception {
        wipe();
        File jad = File.createTempFile("lang", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("default-lang: 2\n");
        out.close();
        Started.start("--propertiesjad", jad.getPath());
        assertEquals(66, state());
        assertEquals(2, GameUtils.language);
        assertEquals("Son activé", GameUtils.getText(108));
        press(53);
        await(() -> state() == 64, 1000);

        midlet.destroyApp(true);
        // As in a new run: no language until the saved one is read.
        GameUtils.language = -1;
        // No JAD property this time, and the language was reset by hand, so language 2 can come
        // only from the record store written by the first run.
        Started.start();
        assertEquals(66, state());
        assertEquals(2, GameUtils.language);
        assertEquals("Son activé", GameUtils.getText(108));
    }
}
