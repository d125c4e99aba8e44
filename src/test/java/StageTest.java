/*
 * Drives a started game through the Phone helpers to check two stage outcomes. Clearing the last
 * enemy advances the level, saves it to record 1 and keeps the hero's energy and experience.
 * Knocking the hero out brings up the continue prompt, which freezes the ticks and takes the keys
 * until a continue key restores play. Key -7 at the prompt clears MIDlet1.instance.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Stage clear with the saved stage, and death with the continue prompt.
 */
public class StageTest {
    @Test
    public void defeatingTheLastEnemyStartsAndSavesTheNextStage() throws Exception {
        GameCanvas game = Phone.playHeld();
        Player hero = game.player;
        // Starting at 1 leaves only enemies[0] alive, so its death is the one that ends the stage.
        for (int i = 1; i < game.enemies.length; i++) {
            game.enemies[i].alive = false;
        }
        Unit last = game.enemies[0];
        // This puts the enemy level with the hero and 25 px to its right, within reach of the
        // attack that KEY_NUM6 triggers.
        last.x = hero.posX + 25;
        last.y = hero.posY;
        last.health = 5;
        Phone.set(last, "strikeTimer", 0);
        hero.gainEnergy(40);
        Phone.down(game, KEY_NUM6);
        Phone.ticks(game, 8);
        assertTrue(last.dead);
        assertEquals("the stage goes on while the enemy falls", 0, game.level);
        // The level changes only after the fall has played out, so single ticks are polled, up to
        // 60 of them.
        for (int i = 0; i < 60 && game.level == 0; i++) {
            Phone.ticks(game, 1);
        }
        assertEquals(1, game.level);
        // Record 1 holds the reached level, and Phone.play(1) below starts from it.
        assertEquals(1, GameCanvas.readRecordInt(1));
        // Stage 0 has three live enemies, as the death test asserts, so stage 1 has four.
        assertEquals("one enemy more", 4, Phone.aliveEnemies(game));
        assertEquals(20, hero.posX);
        assertEquals("energy kept", 40, hero.energy);
        assertTrue("experience kept", hero.experience >= 100);
        assertEquals("Continue starts there", 1, Phone.play(1).level);
    }

    @Test
    public void deathShowsThePromptAndContinuingRestoresPlay() throws Exception {
        GameCanvas game = Phone.playHeld();
        Player hero = game.player;
        // Each pass knocks the hero out again and continues with the next key, so the prompt must
        // come back after every continue.
        int[] continueKeys = {KEY_NUM5, -5, -6};
        for (int k = 0; k < continueKeys.length; k++) {
            hero.health = 5;
            game.enemies[0].x = hero.posX + 25;
            game.enemies[0].y = hero.posY;
            Phone.set(game.enemies[0], "strikeTimer", 19);
            game.titleScreen = false;
            Phone.waitFor(() -> Boolean.TRUE.equals(Phone.field(game, "promptShown")), 5000);
            // Play runs at 120 ms per frame during the knockdown and returns to 50 after
            // continuing.
            assertEquals("slow knockdown", 120, game.frameDelay);
            int x = game.enemies[1].x;
            // An enemy that has not moved after 300 ms shows that the ticks are halted.
            Phone.pause(300);
            assertEquals("the ticks stop", x, game.enemies[1].x);
            Image screen = Image.createImage(240, 320);
            game.paint(screen.getGraphics());
            int[] rgb = new int[1];
            screen.getRGB(rgb, 0, 1, 45, 125, 1, 1);
            assertEquals("the prompt", 0, rgb[0] & 0xFFFFFF);
            // While the prompt is up, KEY_NUM4 leaves moveDirection at 0.
            Phone.down(game, KEY_NUM4);
            assertEquals("keys go to the prompt", 0, game.moveDirection);
            game.titleScreen = true;
            Phone.down(game, continueKeys[k]);
            assertFalse(Boolean.TRUE.equals(Phone.field(game, "promptShown")));
            assertEquals(200, hero.health);
            assertEquals(1, hero.state);
            assertEquals(50, game.frameDelay);
            assertEquals("the enemies stay", 3, Phone.aliveEnemies(game));
        }
    }

    @Test
    public void quittingAtThePromptEndsTheMidlet() throws Exception {
        GameCanvas game = Phone.playHeld();
        // This opens the prompt directly, without a death.
        game.showContinuePrompt();
        Phone.down(game, -7);
        assertNull(MIDlet1.instance);
    }
}
