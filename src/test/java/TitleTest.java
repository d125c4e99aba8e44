/*
 * Checks the start screen's states by reading its fields through Phone.field after keys are sent
 * with Phone.press or Phone.hold. The screenState values seen are 0 for the logo, 1 for the story,
 * 2 for the menu, 3 for help and 4 for about. Key -7 returns from help or about to 2, and
 * confirming the exit item clears MIDlet1.instance.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The title screen: splash, story, menu, help, about and exit, with keys sent through the display
 * to a started MIDlet1.
 */
public class TitleTest {
    /**
     * This reads a named field of splashScreen and unboxes it, so the field must hold an Integer.
     */
    private static int state(MIDlet1 midlet, String name) {
        return ((Integer) Phone.field(midlet.splashScreen, name)).intValue();
    }

    @Test
    public void startShowsTheLogoThenTheStoryAndItsHint() throws Exception {
        MIDlet1 midlet = Phone.start();
        assertSame(midlet.splashScreen, midlet.display.getCurrent());
        // The screen is still on the logo after a second, reaches the story within 6 s, and shows
        // the hint within 8 s with storyStep at 16.
        Phone.pause(1000);
        assertEquals(0, state(midlet, "screenState"));
        Phone.waitFor(() -> state(midlet, "screenState") == 1, 6000);
        Phone.waitFor(() -> Boolean.TRUE.equals(Phone.field(midlet.splashScreen, "showStartHint")), 8000);
        assertEquals(16, state(midlet, "storyStep"));
    }

    @Test
    public void menuItemsCycleWithWrapRound() throws Exception {
        MIDlet1 midlet = Phone.startAtMenu();
        // There are five items, 0 to 4, starting at 0. Keys -3, -1, KEY_NUM2 and KEY_NUM4 step
        // back, and -4, -2, KEY_NUM8 and KEY_NUM6 step forward. For example, -3 from 0 wraps to 4,
        // then -4 from 4 wraps to 0.
        int[] keys = {-3, -4, -4, -2, KEY_NUM8, -1, KEY_NUM2, KEY_NUM4, KEY_NUM6};
        int[] expected = {4, 0, 1, 2, 3, 2, 1, 0, 1};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(midlet, keys[i]);
            assertEquals("after key " + keys[i], expected[i], state(midlet, "menuIndex"));
        }
    }

    @Test
    public void withoutTheIntroTheMenuPanelShowsAtOnce() throws Exception {
        Phone.boot();
        // Passing false skips the logo and story, so the first paint already shows the menu, state
        // 2.
        StartScreen menu = new StartScreen(false);
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
        menu.paint(screen.getGraphics());
        assertEquals(2, ((Integer) Phone.field(menu, "screenState")).intValue());
        // Inside the panel, between its left corner and the 64-px glyph: the panel's fill colour.
        int[] pixel = new int[1];
        // The point is 72 px across and halfway up a panel that sits on the bottom edge. With
        // panelHeight 100, for example, that is y = 270.
        screen.getRGB(pixel, 0, 1, 120 - 48, 320 - ((Integer) Phone.field(menu, "panelHeight")).intValue() / 2, 1, 1);
        assertEquals(0xC6B582, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void helpPagesScrollsAndGoesBack() throws Exception {
        MIDlet1 midlet = Phone.startAtMenu();
        // Two forward steps from item 0 reach item 2, which -5 opens as help.
        Phone.press(midlet, -4);
        Phone.press(midlet, -4);
        Phone.press(midlet, -5);
        assertEquals(3, state(midlet, "screenState"));
        // Help has three pages that wrap both ways. Key -4 runs 0, 1, 2, 0, key -3 goes from 0 to
        // 2, and KEY_NUM4 and KEY_NUM6 step back and forward.
        int[] keys = {-4, -4, -4, -3, KEY_NUM4, KEY_NUM6};
        int[] pages = {1, 2, 0, 2, 1, 2};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(midlet, keys[i]);
            assertEquals(pages[i], state(midlet, "textIndex"));
        }
        // A page that fits the area ignores down; one three times as long as this one, as a phone
        // with a larger font gives, scrolls while a key is held.
        int top = state(midlet, "scrollY");
        String[] lines = (String[]) Phone.field(midlet.splashScreen, "wrappedLines");
        // A single line fits the area, so holding -2 leaves scrollY unchanged.
        Phone.set(midlet.splashScreen, "wrappedLines", new String[] {lines[0]});
        Phone.hold(midlet, -2, 300);
        assertEquals(top, state(midlet, "scrollY"));
        String[] longPage = new String[lines.length * 3];
        for (int i = 0; i < longPage.length; i++) {
            longPage[i] = lines[i % lines.length];
        }
        Phone.set(midlet.splashScreen, "wrappedLines", longPage);
        // Each line takes the font height plus 5 px. For example, 30 lines at 16 px take 630 px,
        // less textAreaHeight.
        int overflow = longPage.length * (javax.microedition.lcdui.Font.getDefaultFont().getHeight() + 5) - state(midlet, "textAreaHeight");
        assertTrue(overflow > 0);
        Phone.hold(midlet, -2, 300);
        int scrolled = state(midlet, "scrollY");
        assertTrue(scrolled < top);
        Phone.pause(300);
        assertEquals("stops on release", scrolled, state(midlet, "scrollY"));
        // Scrolling stops at top minus overflow, where the last line reaches the area's bottom,
        // and -1 brings it back to top.
        Phone.hold(midlet, KEY_NUM8, 200 + overflow * 40);
        assertEquals("stops at the end", top - overflow, state(midlet, "scrollY"));
        Phone.hold(midlet, -1, 200 + overflow * 40);
        assertEquals("stops at the top", top, state(midlet, "scrollY"));
        Phone.press(midlet, -7);
        assertEquals(2, state(midlet, "screenState"));
    }

    @Test
    public void aboutShowsAndGoesBack() throws Exception {
        MIDlet1 midlet = Phone.startAtMenu();
        // Two back steps from item 0 wrap to 4 and then 3, which is about.
        Phone.press(midlet, -1);
        Phone.press(midlet, -1);
        Phone.press(midlet, KEY_NUM5);
        assertEquals(4, state(midlet, "screenState"));
        assertTrue(((String[]) Phone.field(midlet.splashScreen, "wrappedLines"))[0].startsWith("客服电话"));
        // About has one page, so -4 leaves the state at 4.
        Phone.press(midlet, -4);
        assertEquals(4, state(midlet, "screenState"));
        Phone.press(midlet, -7);
        assertEquals(2, state(midlet, "screenState"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MIDlet1 midlet = Phone.startAtMenu();
        // Stepping back from item 0 wraps to item 4, which -5 confirms as exit.
        Phone.press(midlet, -3);
        Phone.press(midlet, -5);
        assertNull(MIDlet1.instance);
    }
}
