import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A unit on the field: an enemy (types 1..10) or the pickup a defeated enemy leaves (types 12..15:
 * 12/13 energy, 14/15 bread). GameCanvas keeps a fixed array of them, one per slot, and calls
 * update each tick and draw each paint for the slots in use.
 */
public final class Unit {
    // Enemy frames are 40x54, one row per type: walk, walk, strike, hurt. Pickups are 20x20, one
    // frame per type from 12.
    private static Image enemyImage;
    private static Image itemImage;

    // Ticks: hurt lasts 6, the fall 16, and a strike comes every 20 (about a second) when close.
    private static final int HURT_TICKS = 6;
    private static final int FALL_TICKS = 16;
    private static final int STRIKE_TICKS = 20;
    private static final int STRIKE_DAMAGE = 5;

    public int x;
    public int y;
    public int width;
    public int height;
    public int type;
    public int kind;
    public boolean alive;
    public boolean dead;
    public boolean hurt;
    public boolean flagged;
    public boolean facingLeft;
    public int health;

    private GameCanvas world;
    private int timer;
    private int strikeTimer;
    private int strikeFrame;

    public Unit(GameCanvas world) {
        this.world = world;
        if (enemyImage == null) {
            try {
                enemyImage = Image.createImage("/enemy.png");
                itemImage = Image.createImage("/item.png");
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Puts an enemy of type t in this slot with its top-left at x, y.
     */
    public void spawn(int t, int x, int y) {
        this.kind = t;
        this.setType(t);
        this.x = x;
        this.y = y;
        this.width = 40;
        this.height = 54;
        this.health = 40 + t * 5;
        this.alive = true;
        this.dead = false;
        this.hurt = false;
        this.flagged = false;
        this.timer = 0;
        this.strikeFrame = 0;
        // Staggered, so that enemies do not all strike on the same tick.
        this.strikeTimer = world.random.nextInt(STRIKE_TICKS);
    }

    public void setType(int t) {
        this.type = t;
    }

    /**
     * Health falls by damage; at 0 the enemy is dead and falls, else it flinches and is pushed back
     * from the hero, further by the finishing strikes and the level-up. Pickups and the dead take
     * no hits.
     */
    public void takeHit(int damage, int playerState) {
        if (dead || type > 10) {
            return;
        }
        health -= damage;
        timer = 0;
        // A hit spoils the strike it was getting ready.
        strikeTimer = 0;
        if (health <= 0) {
            dead = true;
            return;
        }
        hurt = true;
        int push = playerState == 6 || playerState == 7 || playerState == 14 || playerState == 15 ? 24 : 8;
        // An enemy faces the hero, so back is the way it faces away from.
        x += facingLeft ? push : -push;
    }

    public void update() {
        if (type > 10) {
            return;
        }
        Player player = world.player;
        timer++;
        if (dead) {
            // After the fall the enemy is gone and leaves a pickup on its feet line.
            if (timer >= FALL_TICKS) {
                player.gainExperience(100 + kind * 20);
                dead = false;
                setType(12 + world.random.nextInt(4));
                x += (width - 20) / 2;
                y += height - 20;
                width = 20;
                height = 20;
            }
            return;
        }
        if (hurt) {
            hurt = timer < HURT_TICKS;
            return;
        }
        if (strikeFrame > 0) {
            strikeFrame--;
            return;
        }
        // It walks to the hero's side, with its feet on his feet line, facing him.
        facingLeft = x + width / 2 > player.posX + player.width / 2;
        int targetX = facingLeft ? player.posX + 25 : player.posX - 20;
        int targetY = player.state == 7 ? player.drawY : player.posY;
        x += Math.abs(targetX - x) <= 2 ? targetX - x : targetX > x ? 2 : -2;
        y += targetY > y ? 1 : targetY < y ? -1 : 0;
        if (x == targetX && y == targetY && ++strikeTimer >= STRIKE_TICKS) {
            strikeTimer = 0;
            strikeFrame = 4;
            if (player.state == 17 && player.facingLeft != facingLeft) {
                // A blocking hero facing it takes nothing and shows the block icon.
                player.iconFrame = 3;
            } else {
                player.hurtFrame = world.random.nextInt(3);
                player.takeDamage(STRIKE_DAMAGE);
            }
        }
    }

    public void draw(Graphics g) {
        if (type > 10) {
            world.drawFrame(itemImage, type - 12, x, y, width, height, 0, g);
            return;
        }
        // The fall ends blinking.
        if (dead && timer > FALL_TICKS / 2 && timer % 2 == 0) {
            return;
        }
        world.drawFrame(world.shadowImage, 0, x + 6, y + height - 10, 27, 15, 0, g);
        int frame = dead || hurt ? 3 : strikeFrame > 0 ? 2 : timer / 4 % 2;
        if (facingLeft) {
            world.drawMirroredFrame(enemyImage, frame, x, y, width, height, type - 1, g);
        } else {
            world.drawFrame(enemyImage, frame, x, y, width, height, type - 1, g);
        }
    }
}
