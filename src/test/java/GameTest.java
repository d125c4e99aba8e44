/*
 * Runs the game through MIDlet1 on the emulator that Phone sets up. Some tests choose a menu item
 * and let the real loop tick, timing with pauses; others hold the loop and tick by hand. Records
 * go to a memory store.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The game screen's start, its saved stage, its HUD and walking.
 */
public class GameTest {
    @Test
    public void newGameStartsStageZeroWithItsEnemiesComing() throws Exception {
        GameCanvas game = Phone.play(0);
        assertFalse(game.titleScreen);
        assertEquals(0, game.level);
        assertEquals(3, Phone.aliveEnemies(game));
        assertEquals(1, game.player.state);
        // Slot 2 spawned at 150 + 2 * 60 = 270, right of the hero, so the ten or so ticks in 500
        // ms walk it left.
        int x = game.enemies[2].x;
        Phone.pause(500);
        assertTrue("the loop runs", game.enemies[2].x < x);
    }

    @Test
    public void continueStartsAtTheSavedStage() throws Exception {
        GameCanvas game = Phone.play(1);
        assertEquals("nothing saved", 0, game.level);
        assertEquals(3, Phone.aliveEnemies(game));
        GameCanvas.writeRecordInt(1, 2);
        game = Phone.play(1);
        assertEquals(2, game.level);
        // Stage 2 spawns 3 + 2 = 5 enemies.
        assertEquals(5, Phone.aliveEnemies(game));
        assertFalse(game.titleScreen);
    }

    @Test
    public void recordsReadBackWhatWasWritten() throws Exception {
        Phone.boot();
        assertEquals("absent", 0, GameCanvas.readRecordInt(4));
        GameCanvas.writeRecordInt(3, 7);
        assertEquals(7, GameCanvas.readRecordInt(3));
        // Writing id 3 into a store with fewer records adds zero-filled ones first, and their four
        // bytes read back as 0.
        assertEquals("records added before it hold 0", 0, GameCanvas.readRecordInt(2));
        GameCanvas.writeRecordInt(3, -9);
        assertEquals(-9, GameCanvas.readRecordInt(3));
    }

    @Test
    public void hudShowsPortraitHealthAndEnergyBars() throws Exception {
        GameCanvas game = Phone.playHeld();
        // Health of 100 gives 100 * 81 / 200 = 40 px, so red ends at x 75. Energy of 50 fills 32
        // of 64 px, ending at x 67. Rows 8 and 18 lie inside the bars drawn at y 6 and 16.
        game.player.takeDamage(100);
        game.player.gainEnergy(50);
        Image screen = Image.createImage(240, 320);
        game.paint(screen.getGraphics());
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        // Pixel (10, 10) lies inside the portrait drawn at (2, 2).
        assertEquals(0xF4A460, rgb[10 * 240 + 10] & 0xFFFFFF);
        assertEquals(0xFF0000, rgb[8 * 240 + 36 + 39] & 0xFFFFFF);
        assertNotEquals(0xFF0000, rgb[8 * 240 + 36 + 41] & 0xFFFFFF);
        assertEquals(0x0000FF, rgb[18 * 240 + 36 + 31] & 0xFFFFFF);
        assertNotEquals(0x0000FF, rgb[18 * 240 + 36 + 33] & 0xFFFFFF);
    }

    @Test
    public void heroWalksInAllFourDirections() throws Exception {
        GameCanvas game = Phone.play(0);
        Phone.clearWay(game);
        Player hero = game.player;
        int x = hero.posX;
        Phone.down(game, -4);
        Phone.pause(300);
        assertEquals(2, hero.state);
        Phone.up(game, -4);
        Phone.pause(150);
        assertEquals(1, hero.state);
        assertTrue(hero.posX > x);
        assertFalse(hero.facingLeft);
        x = hero.posX;
        // hold sends the key through the display, as a real press would, for about six ticks of
        // the running loop.
        Phone.hold(MIDlet1.instance, KEY_NUM4, 300);
        assertTrue(hero.posX < x);
        assertTrue(hero.facingLeft);
        int y = hero.posY;
        Phone.hold(MIDlet1.instance, KEY_NUM1, 300);
        assertTrue(hero.posY < y);
        y = hero.posY;
        Phone.hold(MIDlet1.instance, KEY_NUM7, 300);
        assertTrue(hero.posY > y);
    }

    @Test
    public void walkingStaysInTheBandAndScrollsTheField() throws Exception {
        GameCanvas game = Phone.playHeld();
        Phone.clearWay(game);
        Player hero = game.player;
        Phone.down(game, -1);
        // 40 ticks climb 80 px, more than the 40 px from START_Y 180 to fieldTop - 40, so the
        // limit is reached. The 70 ticks down and 20 ticks left below likewise overshoot their
        // limits.
        Phone.ticks(game, 40);
        Phone.up(game, -1);
        assertEquals(game.fieldTop - 40, hero.posY);
        Phone.down(game, -2);
        Phone.ticks(game, 70);
        Phone.up(game, -2);
        assertEquals(game.fieldBottom - hero.height, hero.posY);
        Phone.down(game, -3);
        Phone.ticks(game, 20);
        Phone.up(game, -3);
        assertEquals(-hero.width / 2, hero.posX);
        // From the middle on, walking right scrolls: the hero stays and the units shift left.
        Phone.down(game, -4);
        // 40 ticks of 4 px carry him from the left edge to the middle, from where walking right
        // scrolls.
        Phone.ticks(game, 40);
        int x = hero.posX;
        int unitX = game.enemies[0].x;
        int scrollX = (Integer) Phone.field(game, "scrollX");
        Phone.ticks(game, 5);
        assertEquals(x, hero.posX);
        assertEquals(scrollX + 20, Phone.field(game, "scrollX"));
        // Each tick shifts the unit 4 px with the field and walks it 2 px towards the hero.
        assertEquals(unitX - 5 * (4 + 2), game.enemies[0].x);
        // At the stage's end he walks on, to the right edge.
        Phone.ticks(game, 80);
        // Stage 0 is 3 * 60 = 180 px long. Once scrollX reaches that, walking right moves the hero
        // again.
        Phone.up(game, -4);
        assertEquals(game.screenWidth - hero.width / 2, hero.posX);
    }
}
