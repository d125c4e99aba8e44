import static javax.microedition.lcdui.Canvas.KEY_NUM0;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's large (240x320) device with no window and a memory record store,
 * a started MIDlet1 on it, keys through its display, and waits on the game's own loops.
 */
public final class Phone {
    private static boolean booted;

    private Phone() {
    }

    public static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common common = new Common(context);
        List<String> params = new ArrayList<>();
        params.add("--device");
        params.add("org/microemu/device/large/device.xml");
        params.add("--rms");
        params.add("memory");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        MIDletBridge.setCurrentMIDlet(common.getLauncher());
    }

    /** A started MIDlet1, as the emulator starts it. */
    public static MIDlet1 start() throws Exception {
        boot();
        MIDlet1 midlet = new MIDlet1();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(() -> midlet.display.getCurrent() != null, 5000);
        return midlet;
    }

    /** A started MIDlet1 with its menu open: the splash and story run out, then any key. */
    public static MIDlet1 startAtMenu() throws Exception {
        MIDlet1 midlet = start();
        waitFor(() -> Boolean.TRUE.equals(field(midlet.splashScreen, "showStartHint")), 15000);
        press(midlet, KEY_NUM0);
        waitFor(() -> ((Integer) field(midlet.splashScreen, "screenState")) == 2, 5000);
        return midlet;
    }

    /** The game screen of a started MIDlet1 once menu item 0 (New game) or 1 (Continue) is chosen. */
    public static GameCanvas play(int menuItem) throws Exception {
        MIDlet1 midlet = startAtMenu();
        for (int i = 0; i < menuItem; i++) {
            press(midlet, -4);
        }
        press(midlet, -5);
        waitFor(() -> midlet.display.getCurrent() == midlet.mainScreen, 5000);
        return midlet.mainScreen;
    }

    /** A MIDlet1 playing stage 0, started as the menu's New game starts it, its loop held. */
    public static GameCanvas playHeld() throws Exception {
        MIDlet1 midlet = start();
        midlet.showMainScreen();
        midlet.mainScreen.titleScreen = false;
        waitFor(() -> midlet.display.getCurrent() == midlet.mainScreen, 5000);
        midlet.mainScreen.titleScreen = true;
        pause(100);
        return midlet.mainScreen;
    }

    /** n ticks of the game's loop, 50 ms apart as it runs them. */
    public static void ticks(GameCanvas game, int n) throws Exception {
        java.lang.reflect.Method tick = GameCanvas.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        for (int i = 0; i < n; i++) {
            tick.invoke(game);
            pause(50);
        }
    }

    /** Sends all enemies of the stage far to the right, out of the hero's way. */
    public static void clearWay(GameCanvas game) {
        for (int i = 0; i < game.enemies.length; i++) {
            game.enemies[i].x += 5000;
        }
    }

    public static int aliveEnemies(GameCanvas game) {
        int count = 0;
        for (int i = 0; i < game.enemies.length; i++) {
            count += game.enemies[i].alive && game.enemies[i].type <= 10 ? 1 : 0;
        }
        return count;
    }

    /** A key pressed on the held game, handled at once as the display hands it on. */
    public static void down(GameCanvas game, int keyCode) {
        game.keyPressed(keyCode);
    }

    public static void up(GameCanvas game, int keyCode) {
        game.keyReleased(keyCode);
    }

    public static void press(MIDlet1 midlet, int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        pause(100);
    }

    public static void hold(MIDlet1 midlet, int keyCode, int ms) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        pause(ms);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        pause(100);
    }

    public static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition, int ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause(20);
        }
    }

    /** A private field of the game's classes, read as the screens keep it. */
    public static Object field(Object owner, String name) {
        try {
            return declared(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field declared(Object owner, String name) throws NoSuchFieldException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
