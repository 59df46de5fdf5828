package midlettest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts a MIDlet under MicroEmulator's Headless, as the README's start does, and drives it
 * through its DisplayAccess. Record stores are files under user.home, which the pom sets.
 */
public final class Emulator {

    /** Forgets all saved record stores, for a first launch. */
    public static void wipe() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    /** Starts the MIDlet class, with further emulator arguments, and waits for its canvas. */
    public static Displayable start(String midlet, String... args) throws Exception {
        Displayable before = MIDletBridge.getMIDletAccess() == null ? null : current();
        List<String> all = new ArrayList<String>(Arrays.asList("--rms", "file", "--resizableDevice", "240", "320",
                "--appclassloader", "system", midlet));
        all.addAll(Arrays.asList(args));
        Headless.main(all.toArray(new String[0]));
        return await(() -> current() instanceof Canvas && current() != before ? current() : null, 10000);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    /** Presses and releases the key, giving the MIDlet's frames time to see both. */
    public static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        Thread.sleep(150);
        display().keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** What the emulator last painted. */
    public static BufferedImage screen() {
        J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        return (BufferedImage) ((J2SEMutableImage) d.getDisplayImage()).getImage();
    }

    public static int pixel(int x, int y) {
        return screen().getRGB(x, y) & 0xFFFFFF;
    }

    /** Reads a private field of the object or, given a Class, a static one. */
    public static Object field(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }

    /** Polls until the condition gives a value that is neither null nor false; fails after ms. */
    public static <T> T await(Callable<T> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
