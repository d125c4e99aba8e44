/*
 * Checks the fight rules of GameCanvas, Unit and Player on a game whose loop is held.
 * Phone.playHeld leaves titleScreen set, so run never ticks, and each test calls tick itself
 * through Phone.ticks, 50 ms apart. Keys go straight to keyPressed and keyReleased. The helpers
 * tap a key, tick until the hero's state changes, and park an enemy where Unit.update would walk
 * it, so that its strike can be timed by hand.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The fight: the hero's actions from the keys, enemies that strike, hits that defeat them, the
 * pickups they leave and the rewards. The game's loop is held and ticked by the test.
 */
public class FightTest {
    private static void tap(GameCanvas game, int keyCode) {
        Phone.down(game, keyCode);
        Phone.up(game, keyCode);
    }

    /** Ticks until the hero leaves state, at most 60 ticks; returns the state he is in then. */
    private static int after(GameCanvas game, int state) throws Exception {
        // The 60-tick cap turns a state that never ends into a failed assert rather than a hung
        // test.
        for (int i = 0; i < 60 && game.player.state == state; i++) {
            Phone.ticks(game, 1);
        }
        return game.player.state;
    }

    /** Puts enemy i beside the hero on his feet line, facing him, a second from its strike. */
    private static Unit beside(GameCanvas game, int i, boolean right) {
        Unit unit = game.enemies[i];
        // These are the targetX values Unit.update walks toward: 25 px right or 20 px left of
        // posX. Its targetY is posY outside state 7, so the unit stands still and only counts
        // strikeTimer.
        unit.x = right ? game.player.posX + 25 : game.player.posX - 20;
        unit.y = game.player.posY;
        unit.facingLeft = right;
        // From 0, the strike needs 20 ticks to reach STRIKE_TICKS, about a second at 50 ms a tick.
        Phone.set(unit, "strikeTimer", 0);
        return unit;
    }

    @Test
    public void eachActionKeyStartsItsAction() throws Exception {
        GameCanvas game = Phone.playHeld();
        Phone.clearWay(game);
        Player hero = game.player;
        int[] keys = {-5, KEY_NUM6, KEY_NUM3, KEY_NUM2};
        int[] states = {4, 4, 7, 16};
        for (int i = 0; i < keys.length; i++) {
            tap(game, keys[i]);
            assertEquals("key " + keys[i], states[i], hero.state);
            assertEquals(1, after(game, states[i]));
        }
        Phone.down(game, KEY_NUM8);
        Phone.ticks(game, 20);
        assertEquals("blocks while held", 17, hero.state);
        Phone.up(game, KEY_NUM8);
        assertEquals(1, after(game, 17));
        tap(game, KEY_NUM9);
        assertEquals("no special without energy", 1, hero.state);
        // State 4 starts before KEY_NUM3 arrives, so free is false and state 7 is not started.
        Phone.down(game, -5);
        Phone.down(game, KEY_NUM3);
        assertEquals("actions start from standing or walking", 4, hero.state);
    }

    @Test
    public void attackAgainDuringAStrikeChainsTheThreeHitCombo() throws Exception {
        GameCanvas game = Phone.playHeld();
        Phone.clearWay(game);
        tap(game, KEY_NUM6);
        // The second press lands while state 4 runs and sets chained, so state 4 leads to 5
        // instead of standing.
        tap(game, KEY_NUM6);
        assertEquals(5, after(game, 4));
        tap(game, -5);
        assertEquals(6, after(game, 5));
        assertEquals("not pressed again: back to standing", 1, after(game, 6));
    }

    @Test
    public void specialFollowsTheEnergyStage() throws Exception {
        GameCanvas game = Phone.playHeld();
        Phone.clearWay(game);
        Player hero = game.player;
        int[] energies = {100, 65, 35, 29};
        int[] states = {10, 9, 8, 1};
        for (int i = 0; i < energies.length; i++) {
            hero.energy = energies[i];
            hero.reset(20, 180);
            tap(game, KEY_NUM9);
            assertEquals("energy " + energies[i], states[i], hero.state);
        }
        assertEquals(29, hero.energy);
    }

    @Test
    public void facingDirectionTwiceDashesAndAttackDuringItSlashes() throws Exception {
        GameCanvas game = Phone.playHeld();
        Phone.clearWay(game);
        Player hero = game.player;
        tap(game, -4);
        // Two taps with no pause fall inside DASH_INTERVAL, so the second one starts the dash
        // facing right.
        tap(game, -4);
        assertEquals(3, hero.state);
        int x = hero.posX;
        assertEquals("the dash alone ends standing", 1, after(game, 3));
        assertTrue(hero.posX > x);
        // 400 ms of ticks outlast DASH_INTERVAL, so the first KEY_NUM5 tap, a right key like -4,
        // only records the direction and the second one dashes.
        Phone.ticks(game, 8);
        tap(game, KEY_NUM5);
        tap(game, KEY_NUM5);
        assertEquals(3, hero.state);
        Phone.ticks(game, 2);
        // An attack press during the dash sets transitioning, which turns the dash's end into
        // state 15.
        tap(game, KEY_NUM6);
        assertEquals("the dash slash", 15, after(game, 3));
        assertEquals(1, after(game, 15));
    }

    @Test
    public void enemiesStrikeAndSevenHitsInARowKnockTheHeroDown() throws Exception {
        GameCanvas game = Phone.playHeld();
        Phone.clearWay(game);
        Player hero = game.player;
        beside(game, 0, true);
        // From 18, two ticks reach 20 and strike for STRIKE_DAMAGE: 200 - 5 = 195, and the bar
        // shrinks to 195 * 81 / 200 = 78 px.
        Phone.set(game.enemies[0], "strikeTimer", 18);
        Phone.ticks(game, 2);
        assertEquals(195, hero.health);
        assertEquals(11, hero.state);
        assertEquals(hero.health * 81 / 200, game.hpBarWidth);
        assertEquals(1, after(game, 11));
        // Three enemies striking a third of a second apart keep him hurt until the seventh hit.
        for (int i = 0; i < 3; i++) {
            beside(game, i, i != 1);
            // Starting timers of 19, 12 and 5 strike on ticks 1, 8 and 15. After a strike, a unit
            // spends 4 ticks in strikeFrame and 20 counting, so later hits also come 7 to 10 ticks
            // apart.
            Phone.set(game.enemies[i], "strikeTimer", 19 - 7 * i);
        }
        // The health bound ends the loop even if he never goes down; the asserts then fail.
        while (hero.state != 12 && hero.health > 150) {
            Phone.ticks(game, 1);
        }
        assertEquals(12, hero.state);
        assertEquals(195 - 7 * 5, hero.health);
    }

    @Test
    public void blockingFacingTheEnemyStopsItsStrike() throws Exception {
        GameCanvas game = Phone.playHeld();
        Phone.clearWay(game);
        Player hero = game.player;
        Phone.down(game, KEY_NUM8);
        beside(game, 0, true);
        // One tick brings strikeTimer to 20. The enemy stands to the right facing left while he
        // blocks facing right, so nothing is taken and iconFrame becomes 3.
        Phone.set(game.enemies[0], "strikeTimer", 19);
        Phone.ticks(game, 1);
        assertEquals(200, hero.health);
        assertEquals(3, hero.iconFrame);
        beside(game, 0, false);
        Phone.set(game.enemies[0], "strikeTimer", 19);
        // The blocked strike left strikeFrame at 4, so this strike, from the side he faces away
        // from, comes on the fifth tick.
        Phone.ticks(game, 5);
        assertEquals("struck from behind", 195, hero.health);
        Phone.up(game, KEY_NUM8);
    }

    @Test
    public void hitsDefeatAnEnemyThatLeavesAPickup() throws Exception {
        GameCanvas game = Phone.playHeld();
        Phone.clearWay(game);
        Player hero = game.player;
        Unit enemy = beside(game, 0, true);
        enemy.health = 15;
        int x = enemy.x;
        tap(game, KEY_NUM6);
        Phone.ticks(game, 4);
        assertTrue(enemy.hurt);
        assertEquals("pushed back", x + 8, enemy.x);
        assertEquals(1, after(game, 4));
        assertEquals("the combo reward", 5, hero.experience);
        assertEquals(0, hero.hitCount);
        // After any hurt state ends, 6 ticks let the enemy's HURT_TICKS flinch run out before it
        // is put back beside him, since the push moved it.
        after(game, 11);
        Phone.ticks(game, 6);
        beside(game, 0, true);
        tap(game, KEY_NUM6);
        after(game, 4);
        assertTrue(enemy.dead);
        // 20 ticks pass FALL_TICKS (16), so the fall has turned the slot into a pickup of type 12
        // to 15.
        Phone.ticks(game, 20);
        assertTrue(enemy.alive);
        assertFalse(enemy.dead);
        assertTrue(enemy.type >= 12 && enemy.type <= 15);
        // On stage 0, slot 0 spawned with kind 1 + (0 + 0) % 6 = 1, so this is 5 + 120 + 5 = 130.
        assertEquals("defeat and combo", 5 + 100 + enemy.kind * 20 + 5, hero.experience);
        int pickupX = enemy.x;
        Phone.ticks(game, 10);
        assertEquals("pickups stay put", pickupX, enemy.x);
    }

    @Test
    public void attackingOnAPickupRestoresItsBar() throws Exception {
        GameCanvas game = Phone.playHeld();
        Phone.clearWay(game);
        Player hero = game.player;
        hero.takeDamage(100);
        Unit pickup = game.enemies[0];
        // Type 14 is bread, placed 20 x 20 on the hero's feet line, overlapping him.
        pickup.setType(14);
        pickup.width = 20;
        pickup.height = 20;
        pickup.x = hero.posX + 5;
        pickup.y = hero.posY + hero.height - 20;
        after(game, 11);
        tap(game, KEY_NUM6);
        Phone.ticks(game, 4);
        // Health went from 200 to 100, and the bread brings it to 130.
        assertEquals(130, hero.health);
        assertFalse(pickup.alive);
    }

    @Test
    public void hitsPushBackFurtherForFinishingStrikesAndNotAtDefeat() throws Exception {
        GameCanvas game = Phone.playHeld();
        Unit right = beside(game, 0, true);
        int x = right.x;
        // The right unit faces left, so state 6's 24 px push moves it right. The left one faces
        // right and goes 8 px left for state 4.
        right.takeHit(1, 6);
        assertEquals(x + 24, right.x);
        Unit left = beside(game, 1, false);
        x = left.x;
        left.takeHit(1, 4);
        assertEquals(x - 8, left.x);
        // A lethal hit returns before the push, and once the unit is dead, later hits are ignored.
        left.takeHit(left.health, 15);
        assertTrue(left.dead);
        assertEquals(x - 8, left.x);
        left.takeHit(5, 4);
        assertTrue("the fallen take no hits", left.health == 0 && left.dead);
    }
}
