import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The game screen. run is the loop: a tick (unless the title screen is in front or the continue
 * prompt is up), a repaint, then frameDelay ms of sleep. A tick walks the hero, scrolls the field,
 * updates the hero and every unit and checks for the stage's end. All layout assumes a 240x320
 * screen.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * The game's own record store. Record 1 holds the stage reached, as an int.
     */
    private static final String RECORD_STORE = "GD";

    // The hero starts each stage, and each continue, at this point.
    private static final int START_X = 20;
    private static final int START_Y = 180;

    // Pixels per tick: walking left or right, and up or down.
    private static final int WALK_STEP = 4;
    private static final int CLIMB_STEP = 2;

    // Two presses of the same direction within this many ms dash.
    private static final int DASH_INTERVAL = 300;

    public int level;
    public boolean titleScreen = true;
    public int frameDelay = 50;
    public int hpBarWidth;
    public int energyBarWidth;
    public Unit[] enemies = new Unit[12];
    public int screenWidth = 240;
    public int screenHeight = 320;
    // The hero's y stays within fieldTop - 40 .. fieldBottom - 54, so his feet stay in 194..290.
    public int fieldTop = 180;
    public int fieldBottom = 290;
    public boolean autoScroll;
    public int moveDirection;
    public int score;
    public Image shadowImage;
    public Image dustImage;
    public Image hurtImage;
    public Player player;

    final Random random = new Random();

    private Image headImage;
    private int verticalDirection;
    private int scrollX;
    private int stageLength;
    private boolean promptShown;
    private Thread loop;
    private int lastDirection;
    private long lastDirectionTime;

    public GameCanvas() {
        setFullScreenMode(true);
        try {
            this.shadowImage = Image.createImage("/shadow.png");
            this.dustImage = Image.createImage("/dust.png");
            this.hurtImage = Image.createImage("/hurt.png");
            this.headImage = Image.createImage("/head.png");
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Unit(this);
        }
        player = new Player(this);
    }

    /**
     * Sets up stage level: 3 enemies on stage 0 and one more each stage, spread along a field that
     * scrolls 60 px per enemy. Starts the loop the first time.
     */
    public void startGame() {
        int count = 3 + level >= enemies.length ? enemies.length : 3 + level;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].alive = false;
            if (i < count) {
                enemies[i].spawn(1 + (level + i) % 6, 150 + i * 60, fieldTop - 40 + random.nextInt(fieldBottom - fieldTop - 13));
            }
        }
        stageLength = count * 60;
        scrollX = 0;
        frameDelay = 50;
        promptShown = false;
        resetMoveKeys();
        player.reset(START_X, START_Y);
        autoScroll = false;
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public void run() {
        while (MIDlet1.instance != null) {
            if (!titleScreen && !promptShown) {
                tick();
            }
            repaint();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }

    private synchronized void tick() {
        if (player.state == 1 || player.state == 2) {
            if (moveDirection != 0 || verticalDirection != 0) {
                if (moveDirection != 0) {
                    player.facingLeft = moveDirection < 0;
                }
                // Walking right from the middle scrolls the field instead of moving the hero, until
                // the stage's end.
                if (moveDirection > 0 && autoScroll && scrollX < stageLength) {
                    scrollX += WALK_STEP;
                    for (int i = 0; i < enemies.length; i++) {
                        enemies[i].x -= WALK_STEP;
                    }
                    player.move(0, verticalDirection * CLIMB_STEP);
                } else {
                    player.move(moveDirection * WALK_STEP, verticalDirection * CLIMB_STEP);
                }
                if (player.state == 1) {
                    player.setState(2);
                }
            } else if (player.state == 2) {
                player.nextState = 1;
            }
        }
        player.update();
        // A finished attack with hits rewards the combo.
        if (player.state == 1 && player.hitCount > 0) {
            player.rewardHits(player.hitCount);
            player.hitCount = 0;
        }
        boolean enemyLeft = false;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].alive) {
                enemies[i].update();
                enemyLeft |= enemies[i].alive && enemies[i].type <= 10;
            }
        }
        // The stage is clear once every enemy is defeated and the hero is back on his feet.
        if (!enemyLeft && player.state <= 2) {
            level++;
            writeRecordInt(1, level);
            startGame();
        }
    }

    /**
     * Stops the ticks and shows the continue prompt; keys go to the prompt until it is answered.
     */
    public void showContinuePrompt() {
        promptShown = true;
        resetMoveKeys();
    }

    public void resetMoveKeys() {
        moveDirection = 0;
        verticalDirection = 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        if (promptShown) {
            switch (keyCode) {
                case -5:
                case -6:
                case KEY_NUM5:
                    // The stage's remaining enemies stay where they are.
                    promptShown = false;
                    frameDelay = 50;
                    player.reset(START_X, START_Y);
                    return;
                case -7:
                    MIDlet1.exitApp();
                    return;
            }
            return;
        }
        // Actions start only from standing or walking.
        boolean free = player.state == 1 || player.state == 2;
        switch (keyCode) {
            case -1:
            case KEY_NUM1:
                verticalDirection = -1;
                return;
            case -2:
            case KEY_NUM7:
                verticalDirection = 1;
                return;
            case -3:
            case KEY_NUM4:
                pressDirection(-1, free);
                return;
            case -4:
            case KEY_NUM5:
                pressDirection(1, free);
                return;
            case -5:
            case KEY_NUM6:
                if (free) {
                    player.setState(4);
                } else if (player.state >= 4 && player.state <= 6) {
                    player.chained = true;
                } else if (player.state == 3) {
                    player.transitioning = true;
                }
                return;
            case KEY_NUM3:
                if (free) {
                    player.setState(7);
                }
                return;
            case KEY_NUM9:
                // The special that the energy allows: 90+ state 10, 60+ state 9, 30+ state 8.
                if (free && player.energy >= 30) {
                    player.setState(player.energy >= 90 ? 10 : player.energy >= 60 ? 9 : 8);
                }
                return;
            case KEY_NUM2:
                if (free) {
                    player.setState(16);
                }
                return;
            case KEY_NUM8:
                if (free) {
                    player.setState(17);
                }
                return;
        }
    }

    private void pressDirection(int direction, boolean free) {
        long now = System.currentTimeMillis();
        if (free && direction == lastDirection && now - lastDirectionTime < DASH_INTERVAL) {
            player.facingLeft = direction < 0;
            player.setState(3);
        }
        lastDirection = direction;
        lastDirectionTime = now;
        moveDirection = direction;
    }

    protected synchronized void keyReleased(int keyCode) {
        switch (keyCode) {
            case -1:
            case KEY_NUM1:
            case -2:
            case KEY_NUM7:
                verticalDirection = 0;
                return;
            case -3:
            case KEY_NUM4:
            case -4:
            case KEY_NUM5:
                moveDirection = 0;
                return;
            case KEY_NUM8:
                if (player.state == 17) {
                    player.nextState = 1;
                }
                return;
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x6080A0);
        g.fillRect(0, 0, screenWidth, fieldTop - 40);
        g.setColor(0x806040);
        g.fillRect(0, fieldTop - 40, screenWidth, screenHeight - fieldTop + 40);
        // Posts every 80 px along the field show it scrolling.
        g.setColor(0x503020);
        for (int postX = -(scrollX % 80); postX < screenWidth; postX += 80) {
            g.fillRect(postX, fieldTop - 70, 10, 30);
        }

        // Pickups and the units behind the hero's feet line first, then the hero, then the rest.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < enemies.length; i++) {
                Unit unit = enemies[i];
                boolean front = unit.type <= 10 && unit.y + unit.height > player.posY + player.height;
                if (unit.alive && front == (pass == 1)) {
                    unit.draw(g);
                }
            }
            if (pass == 0) {
                player.draw(g);
            }
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(headImage, 2, 2, 20);
        g.setColor(0x404040);
        // Full bars: 81 px at 200 health, 64 px at 100 energy.
        g.fillRect(36, 6, 81, 6);
        g.fillRect(36, 16, 64, 6);
        g.setColor(0xFF0000);
        g.fillRect(36, 6, hpBarWidth, 6);
        g.setColor(0x0000FF);
        g.fillRect(36, 16, energyBarWidth, 6);

        if (promptShown) {
            g.setColor(0);
            g.fillRect(40, 120, 160, 60);
            g.setColor(0xFFFFFF);
            g.drawRect(40, 120, 159, 59);
            g.drawString("是否继续游戏？", 120, 140, 17);
            g.drawString("继续", 4, screenHeight - 4, 36);
            g.drawString("退出", screenWidth - 4, screenHeight - 4, 40);
        }
    }

    /**
     * Draws frame `frame` of row `row` of equal w x h frames laid out in img, top-left at x, y, by
     * clipping. A null image draws nothing; the clip is left at full screen.
     */
    public void drawFrame(Image img, int frame, int x, int y, int w, int h, int row, Graphics g) {
        if (img == null) {
            return;
        }
        g.setClip(x, y, w, h);
        g.drawImage(img, x - frame * w, y - row * h, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * drawFrame mirrored left-right.
     */
    public void drawMirroredFrame(Image img, int frame, int x, int y, int w, int h, int row, Graphics g) {
        if (img == null) {
            return;
        }
        g.drawRegion(img, frame * w, row * h, w, h, Sprite.TRANS_MIRROR, x, y, 20);
    }

    public void drawSpriteFrameMode(Image img, int frame, int x, int y, int w, int h, Graphics g, boolean mirrored) {
        if (mirrored) {
            drawMirroredFrame(img, frame, x, y, w, h, 0, g);
        } else {
            drawFrame(img, frame, x, y, w, h, 0, g);
        }
    }

    /**
     * The int in record id of the game's record store; 0 when it is absent or on any error.
     */
    public static int readRecordInt(int id) {
        int value = 0;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(RECORD_STORE, true);
            if (id < recordStore.getNextRecordID()) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(id)));
                value = dis.readInt();
                dis.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return value;
    }

    /**
     * Saves value as the int in record id, adding records holding 0 up to id where the store has
     * fewer.
     */
    public static void writeRecordInt(int id, int value) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(value);
            byte[] data = baos.toByteArray();
            dos.close();
            RecordStore recordStore = RecordStore.openRecordStore(RECORD_STORE, true);
            while (recordStore.getNextRecordID() <= id) {
                recordStore.addRecord(new byte[data.length], 0, data.length);
            }
            recordStore.setRecord(id, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
